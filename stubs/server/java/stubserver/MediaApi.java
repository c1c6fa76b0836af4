// The project's stand-in for the app's backend (not the real server): uploaded files and serving them back.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * /media/upload.php keeps the "attachment" part and answers its URL; /media/file.php?id=N serves it
 * (GET, or POST with id in the form body as the app's DownloadTask sends it; u=1 answers {"fileurl"}).
 * The URL holds one '?' and one '=', as the IM voice message format needs.
 */
public class MediaApi {

	/** A stored file. */
	public static class Stored {
		public final String type;
		public final byte[] bytes;

		Stored(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	/**
	 * When set, the voice files have moved to a file host: a download asked as JSON (format=json) is
	 * redirected back to itself, and only its u=1 form answers, with the file's signed URL.
	 */
	public boolean moved;

	final StubServer server;
	final Map<String, Stored> files = new LinkedHashMap<String, Stored>();
	private int nextId = 1;

	MediaApi(StubServer server) {
		this.server = server;
	}

	void routes() {
		server.route("/media/upload.php", this::upload);
		server.route("/media/file.php", this::serve);
	}

	/** Keeps the bytes and returns their URL on this server, e.g. base "http://api.voiceboard.example". */
	public synchronized String store(String base, byte[] bytes, String type) {
		String id = String.valueOf(nextId++);
		files.put(id, new Stored(type, bytes));
		return base + "/media/file.php?id=" + id;
	}

	/** The file a URL from store() names, or null. */
	public Stored file(String url) {
		return files.get(url.substring(url.lastIndexOf('=') + 1));
	}

	Object upload(Call call) {
		Call.Part part = call.files.get("attachment");
		if (part == null) {
			return AccountApi.reply(1, "No file.");
		}
		String type = "audio".equals(call.get("mediatype")) ? "audio/amr" : part.type;
		JSONObject json = AccountApi.reply(0, "Uploaded.");
		json.put("url", store(call.base, part.bytes, type));
		return json;
	}

	Object serve(Call call) throws Exception {
		// each answer ends its connection, so no kept-alive one outlives a stopped server into the next run
		call.exchange.getResponseHeaders().set("Connection", "close");
		Stored file = files.get(call.get("id"));
		if (file == null) {
			call.reply(404, "text/plain", "no such file".getBytes("UTF-8"));
			return null;
		}
		if (moved && "json".equals(call.get("format")) && !"1".equals(call.get("u"))) {
			call.exchange.getResponseHeaders().set("Location", call.base + call.path + "?id=" + call.get("id") + "&format=json");
			call.reply(302, "text/plain", new byte[0]);
			return null;
		}
		if ("1".equals(call.get("u"))) {
			JSONObject json = AccountApi.reply(0, "");
			json.put("fileurl", call.base + "/media/file.php?id=" + call.get("id")
					+ (moved ? "&sign=" + String.join("", java.util.Collections.nCopies(64, "0123456789abcdef")) : ""));
			return json;
		}
		call.reply(200, file.type, file.bytes);
		return null;
	}
}
