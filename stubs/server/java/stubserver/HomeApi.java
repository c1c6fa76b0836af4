// The project's stand-in for the app's backend (not the real server): the home screen's data (watch state, profile, contacts).
package stubserver;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /user/home.php (user, mobile): the watch's last fix and battery as "info" {x, y, time, kwh} (absent while
 * the watch has no position), the update offer as "update" {version, focus, download_url}, and the user's
 * watches as "list" [{mobile, names, image}]. /user/userinfo.php (user): the user's profile {nickname, sex,
 * birthday, headimag}. /user/contacts.php (user, contacts = JSON [{name, phone}]): the phone's contacts.
 * The group of a watch is answered by DeviceApi's admingroup.php.
 */
public class HomeApi {

	final StubServer server;
	/** Contacts uploaded by each user, in upload order. */
	final Map<String, JSONArray> contacts = new HashMap<String, JSONArray>();

	HomeApi(StubServer server) {
		this.server = server;
	}

	void routes() {
		server.route("/user/home.php", this::home);
		server.route("/user/userinfo.php", this::userInfo);
		server.route("/user/contacts.php", this::contacts);
	}

	/** What contacts.php received from the user, or an empty array. */
	public JSONArray contacts(String user) {
		return contacts.containsKey(user) ? contacts.get(user) : new JSONArray();
	}

	Object home(Call call) {
		String user = call.get("user");
		String imei = call.get("mobile");
		if (!server.device.isMember(user, imei)) {
			return AccountApi.reply(1, "You do not watch this device.");
		}
		JSONObject watch = server.device.watch(imei);
		JSONObject json = AccountApi.reply(0, "");
		JSONArray positions = watch.getJSONArray("positions");
		JSONObject last = null;
		for (int i = 0; positions != null && i < positions.size(); i++) {
			if (last == null || positions.getJSONObject(i).getLongValue("time") > last.getLongValue("time")) {
				last = positions.getJSONObject(i);
			}
		}
		if (last != null) {
			JSONObject info = new JSONObject();
			info.put("x", last.get("x"));
			info.put("y", last.get("y"));
			info.put("time", last.get("time"));
			info.put("kwh", watch.getString("battery"));
			json.put("info", info);
		}
		JSONObject update = server.data.getJSONObject("update");
		if (update != null) {
			JSONObject offer = new JSONObject();
			offer.put("version", update.getString("version"));
			offer.put("focus", update.getIntValue("focus"));
			offer.put("download_url", update.getString("downloadurl"));
			json.put("update", offer);
		} else {
			json.put("update", "");
		}
		JSONArray list = new JSONArray();
		for (String each : server.device.watchesOf(user)) {
			JSONObject item = new JSONObject();
			item.put("mobile", each);
			item.put("names", server.device.nickname(each));
			item.put("image", server.device.picture(each));
			list.add(item);
		}
		json.put("list", list);
		return json;
	}

	Object userInfo(Call call) {
		String user = call.get("user");
		if (server.account.get(user) == null) {
			return AccountApi.reply(1, "Unknown user.");
		}
		JSONObject profile = server.account.profile(user);
		JSONObject json = AccountApi.reply(0, "");
		for (String key : new String[] { "nickname", "sex", "birthday", "headimag" }) {
			json.put(key, profile.getString(key) == null ? "" : profile.getString(key));
		}
		return json;
	}

	Object contacts(Call call) {
		String user = call.get("user");
		if (server.account.get(user) == null) {
			return AccountApi.reply(1, "Unknown user.");
		}
		if (!contacts.containsKey(user)) {
			contacts.put(user, new JSONArray());
		}
		contacts.get(user).addAll(JSON.parseArray(call.get("contacts")));
		return AccountApi.reply(0, "Uploaded.");
	}
}
