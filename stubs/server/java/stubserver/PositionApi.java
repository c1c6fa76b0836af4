// The project's stand-in for the app's backend (not the real server): the watch's positions from the data file.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /user/xylog.php (user, mobile=IMEI, udid) -> {status, content, xylist: [{time (s), x (lat), y (lng)}]},
 * the data file's devices[IMEI].positions as written there; only members of the watch's group get them.
 */
public class PositionApi {

	final StubServer server;

	PositionApi(StubServer server) {
		this.server = server;
	}

	void routes() {
		server.route("/user/xylog.php", this::positions);
	}

	Object positions(Call call) {
		String imei = call.get("mobile");
		if (!server.device.isMember(call.get("user"), imei)) {
			return AccountApi.reply(1, "You do not watch this device.");
		}
		JSONArray list = server.device.watch(imei).getJSONArray("positions");
		JSONObject json = AccountApi.reply(0, "");
		json.put("xylist", list == null ? new JSONArray() : list);
		return json;
	}
}
