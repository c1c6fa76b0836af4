// The project's stand-in for the app's backend (not the real server): the reminders set on a watch.
package stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * /user/remindlist.php (user, mobile=IMEI) -> {status, content: [{msgid, sender, msgbody: "IMEI=..$ACTION=..$TIME=..$.."}]},
 * the alarm messages the watch holds (ImServer keeps them); only members of the watch's group get them.
 */
public class RemindApi {

	final StubServer server;

	RemindApi(StubServer server) {
		this.server = server;
	}

	void routes() {
		server.route("/user/remindlist.php", this::reminders);
	}

	Object reminders(Call call) {
		String imei = call.get("mobile");
		if (!server.device.isMember(call.get("user"), imei)) {
			return AccountApi.reply(1, "You do not watch this device.");
		}
		JSONObject json = new JSONObject();
		json.put("status", 0);
		json.put("content", server.im.reminders(imei));
		return json;
	}
}
