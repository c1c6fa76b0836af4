// The project's stand-in for the app's backend (not the real server): one HTTP call, its parameters and file parts.
package stubserver;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

/**
 * Query and form parameters (urlencoded or multipart) in one map; file parts in files.
 */
public class Call {

	/** A file part of a multipart body. */
	public static class Part {
		public final String fileName;
		public final String type;
		public final byte[] bytes;

		Part(String fileName, String type, byte[] bytes) {
			this.fileName = fileName;
			this.type = type;
			this.bytes = bytes;
		}
	}

	final HttpExchange exchange;
	final String method;
	/** The path with repeated slashes folded ("//user/login.php" is "/user/login.php"). */
	final String path;
	/** "http://host" or "https://host" as the client named it, without a port. */
	final String base;
	final Map<String, String> params = new HashMap<String, String>();
	final Map<String, Part> files = new HashMap<String, Part>();

	Call(HttpExchange exchange) throws Exception {
		this.exchange = exchange;
		method = exchange.getRequestMethod();
		// A request line "//user/x.php" parses as authority "user"; the raw text keeps it.
		String raw = exchange.getRequestURI().toString();
		int q = raw.indexOf('?');
		path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/");
		if (q >= 0) {
			parseForm(raw.substring(q + 1));
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "127.0.0.1";
		}
		if (host.indexOf(':') > 0) {
			host = host.substring(0, host.indexOf(':'));
		}
		base = (exchange instanceof HttpsExchange ? "https://" : "http://") + host;
		byte[] body = StubServer.readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (body.length > 0) {
			parseForm(new String(body, "UTF-8"));
		}
	}

	/** The parameter, or "" when absent. */
	public String get(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	public String header(String name) {
		String value = exchange.getRequestHeaders().getFirst(name);
		return value == null ? "" : value;
	}

	void reply(int code, String type, byte[] body) throws java.io.IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
	}

	private void parseForm(String text) throws Exception {
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private void parseMultipart(byte[] body, String boundary) throws Exception {
		byte[] mark = ("--" + boundary).getBytes("ISO-8859-1");
		int at = indexOf(body, mark, 0);
		while (at >= 0) {
			int start = at + mark.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			int next = indexOf(body, mark, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, "UTF-8");
			byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, content, 0, content.length);
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (fileName != null) {
				String type = "application/octet-stream";
				for (String line : head.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-type:")) {
						type = line.substring(13).trim();
					}
				}
				files.put(name, new Part(fileName, type, content));
			} else if (name != null) {
				params.put(name, new String(content, "UTF-8"));
			}
			at = next;
		}
	}

	private static String attribute(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
