// The project's stand-in for the app's backend (not the real server): /api/* answers from the data file.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /api/gklist.php (this server's IM address), /api/update.php, /api/help.php, /api/about.php,
 * /api/declare.php, /api/thirdpart.php, and /download/NAME for the data file's "files".
 * help.php and about.php answer HTML when the WebView asks with lang=..., JSON otherwise.
 */
public class InfoApi {

	final StubServer server;

	InfoApi(StubServer server) {
		this.server = server;
	}

	void routes() {
		server.route("/api/gklist.php", this::gateList);
		server.route("/api/update.php", this::update);
		server.route("/api/help.php", this::help);
		server.route("/api/about.php", this::about);
		server.route("/api/declare.php", this::page);
		server.route("/api/thirdpart.php", this::page);
		server.route("/download/", this::download);
	}

	Object gateList(Call call) {
		JSONObject servers = new JSONObject();
		servers.put("ip", "127.0.0.1");
		servers.put("port", server.im.port);
		JSONObject json = AccountApi.reply(0, "");
		json.put("servers", servers);
		return json;
	}

	Object update(Call call) {
		JSONObject json = AccountApi.reply(0, "");
		json.put("upgrate", server.data.getJSONObject("update"));
		return json;
	}

	Object help(Call call) throws Exception {
		JSONArray list = server.data.getJSONArray("help");
		if (call.params.containsKey("lang")) {
			StringBuilder html = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				html.append("<h3>").append(list.getJSONObject(i).getString("question")).append("</h3><p>")
						.append(list.getJSONObject(i).getString("answer")).append("</p>");
			}
			return html(call, html.toString());
		}
		JSONObject json = AccountApi.reply(0, "");
		json.put("list", list);
		return json;
	}

	Object about(Call call) throws Exception {
		JSONObject about = server.data.getJSONObject("about");
		if (call.params.containsKey("lang")) {
			return html(call, "<p>" + about.getString("content") + "</p><p>" + about.getString("company") + "<br>"
					+ about.getString("contact") + "<br>" + about.getString("version") + "</p>");
		}
		JSONObject json = new JSONObject(new java.util.LinkedHashMap<String, Object>(about));
		json.put("status", 0);
		return json;
	}

	/** declare.php and thirdpart.php[?cate=..]: the data file's "pages" text by name. */
	Object page(Call call) throws Exception {
		String name = call.path.substring(call.path.lastIndexOf('/') + 1).replace(".php", "");
		if (call.params.containsKey("cate")) {
			name += "-" + call.get("cate");
		}
		JSONObject pages = server.data.getJSONObject("pages");
		String text = pages == null ? null : pages.getString(name);
		return html(call, text == null ? "<p>" + name + "</p>" : text);
	}

	/** The data file's "files": {"NAME": "text"}, served at /download/NAME. */
	Object download(Call call) throws Exception {
		String name = call.path.substring("/download/".length());
		JSONObject files = server.data.getJSONObject("files");
		String text = files == null ? null : files.getString(name);
		if (text == null) {
			call.reply(404, "text/plain", ("no such file " + name).getBytes("UTF-8"));
		} else {
			call.reply(200, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream",
					text.getBytes("UTF-8"));
		}
		return null;
	}

	private static Object html(Call call, String body) throws Exception {
		call.reply(200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes("UTF-8"));
		return null;
	}
}
