// The project's stand-in for the app's backend (not the real server): watch groups (who watches which watch, the admin, invitation codes).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /user/switch.php, /user/attention.php, /user/admingroup.php. A watch is named by its IMEI ("mobile").
 * Status codes the app branches on: 0 ok, 161 already in the group, 162 the watch has an admin (a code is
 * needed), 163 wrong code, 166 admin moved, 1 any other refusal.
 */
public class DeviceApi {

	/** The carers of one watch; the admin is one of the members. */
	public static class Group {
		public String admin;
		public final Set<String> members = new LinkedHashSet<String>();
	}

	final StubServer server;
	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	/** Invitation codes handed out by attention.php action=sendcode, by IMEI. */
	final Map<String, Set<String>> codes = new HashMap<String, Set<String>>();
	/** Online states set by a test; otherwise the data file's "online". */
	final Map<String, Boolean> online = new HashMap<String, Boolean>();
	private final Random random = new Random();

	DeviceApi(StubServer server) {
		this.server = server;
	}

	void routes() {
		server.route("/user/switch.php", this::switchDevice);
		server.route("/user/attention.php", this::attention);
		server.route("/user/admingroup.php", this::adminGroup);
	}

	/** "accounts": [{"user", "watches": [imei, ...]}]: the first user listed for a watch is its admin. */
	void seed() {
		JSONArray list = server.data.getJSONArray("accounts");
		for (int i = 0; list != null && i < list.size(); i++) {
			JSONArray watches = list.getJSONObject(i).getJSONArray("watches");
			for (int j = 0; watches != null && j < watches.size(); j++) {
				join(list.getJSONObject(i).getString("user"), watches.getString(j));
			}
		}
	}

	/** Adds the user to the watch's group (admin when the group is empty) and makes it the user's current watch. */
	public synchronized Group join(String user, String imei) {
		Group group = groups.get(imei);
		if (group == null) {
			group = new Group();
			groups.put(imei, group);
		}
		if (group.admin == null) {
			group.admin = user;
		}
		group.members.add(user);
		AccountApi.Account account = server.account.get(user);
		if (account != null) {
			account.current = imei;
		}
		return group;
	}

	public Group group(String imei) {
		return groups.get(imei);
	}

	public boolean isMember(String user, String imei) {
		Group group = groups.get(imei);
		return group != null && group.members.contains(user);
	}

	public List<String> watchesOf(String user) {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, Group> entry : groups.entrySet()) {
			if (entry.getValue().members.contains(user)) {
				list.add(entry.getKey());
			}
		}
		return list;
	}

	public Set<String> codes(String imei) {
		return codes.containsKey(imei) ? codes.get(imei) : new LinkedHashSet<String>();
	}

	/** A new 4-digit invitation code for the watch, good for one join (what attention.php action=sendcode hands out). */
	public synchronized String invite(String imei) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		if (!codes.containsKey(imei)) {
			codes.put(imei, new LinkedHashSet<String>());
		}
		codes.get(imei).add(code);
		return code;
	}

	/** The watch as the data file describes it ("devices": {imei: {...}}), or an empty object. */
	public JSONObject watch(String imei) {
		JSONObject devices = server.data.getJSONObject("devices");
		JSONObject watch = devices == null ? null : devices.getJSONObject(imei);
		return watch == null ? new JSONObject() : watch;
	}

	public void setOnline(String imei, boolean state) {
		online.put(imei, state);
	}

	public boolean isOnline(String imei) {
		Boolean state = online.get(imei);
		return state != null ? state : watch(imei).getIntValue("online") == 1;
	}

	/** The name shown for a watch: its profile nickname, else the data file's, else the IMEI. */
	String nickname(String imei) {
		String name = server.account.profile(imei).getString("nickname");
		if (name == null || name.length() == 0) {
			name = watch(imei).getString("nickname");
		}
		return name == null || name.length() == 0 ? imei : name;
	}

	String picture(String key) {
		String url = server.account.profile(key).getString("headimag");
		return url == null ? "" : url;
	}

	/** action=list: the user's watches; action=switch (mobile): the watch login answers next time. */
	Object switchDevice(Call call) {
		String user = call.get("user");
		if (server.account.get(user) == null) {
			return AccountApi.reply(1, "Unknown user.");
		}
		if ("switch".equals(call.get("action"))) {
			if (!isMember(user, call.get("mobile"))) {
				return AccountApi.reply(1, "You do not watch this device.");
			}
			server.account.get(user).current = call.get("mobile");
			return AccountApi.reply(0, "Switched.");
		}
		JSONArray list = new JSONArray();
		for (String imei : watchesOf(user)) {
			JSONObject item = new JSONObject();
			item.put("mobile", imei);
			item.put("names", nickname(imei));
			item.put("image", picture(imei));
			list.add(item);
		}
		JSONObject json = AccountApi.reply(0, "");
		json.put("list", list);
		return json;
	}

	/** action=sendcode (user, mobile): an invitation code in an SMS text; action=adduser (user, mobile, code): join with it. */
	Object attention(Call call) {
		String user = call.get("user");
		String imei = call.get("mobile");
		if ("sendcode".equals(call.get("action"))) {
			if (!isMember(user, imei)) {
				return AccountApi.reply(1, "You do not watch this device.");
			}
			return AccountApi.reply(0, "Join me in caring for " + nickname(imei) + ": add the watch " + imei
					+ " in the app with the invitation code " + invite(imei) + ".");
		}
		if (isMember(user, imei)) {
			return AccountApi.reply(161, "You already watch this device.");
		}
		String code = call.get("code");
		String password = watch(imei).getString("password");
		if (!codes(imei).remove(code) && !(password != null && password.equals(code))) {
			return AccountApi.reply(163, "Wrong verification code.");
		}
		join(user, imei);
		return AccountApi.reply(0, "You now watch " + nickname(imei) + ".");
	}

	/** action=adduser (user, mobile[, pass]), list (user, mobile), move (user, mobile, moveuser). */
	Object adminGroup(Call call) {
		String user = call.get("user");
		String imei = call.get("mobile");
		String action = call.get("action");
		Group group = groups.get(imei);
		if ("adduser".equals(action)) {
			if (isMember(user, imei)) {
				return AccountApi.reply(161, "You already watch this device.");
			}
			if (group != null && group.admin != null) {
				return AccountApi.reply(162, "This watch has an admin. Enter the invitation code the admin sent you.");
			}
			String password = watch(imei).getString("password");
			if (call.params.containsKey("pass") && password != null && !password.equals(call.get("pass"))) {
				return AccountApi.reply(1, "Wrong watch password.");
			}
			join(user, imei);
			return AccountApi.reply(0, "You are the admin of " + nickname(imei) + ".");
		}
		if (!isMember(user, imei)) {
			return AccountApi.reply(1, "You do not watch this device.");
		}
		if ("move".equals(action)) {
			if (!user.equals(group.admin)) {
				return AccountApi.reply(1, "Only the admin can hand over.");
			}
			if (!group.members.contains(call.get("moveuser"))) {
				return AccountApi.reply(1, "Not a member of this group.");
			}
			group.admin = call.get("moveuser");
			return AccountApi.reply(166, call.get("moveuser") + " is now the admin.");
		}
		JSONArray list = new JSONArray();
		for (String member : group.members) {
			JSONObject item = new JSONObject();
			JSONObject profile = server.account.profile(member);
			item.put("username", member);
			item.put("name", profile.getString("nickname") == null ? member : profile.getString("nickname"));
			item.put("headimag", picture(member));
			item.put("admin", member.equals(group.admin) ? "1" : "0");
			list.add(item);
		}
		JSONObject watch = new JSONObject();
		watch.put("username", imei);
		watch.put("name", nickname(imei));
		watch.put("headimag", picture(imei));
		watch.put("admin", "0");
		list.add(watch);
		JSONObject json = AccountApi.reply(0, "");
		json.put("list", list);
		return json;
	}
}
