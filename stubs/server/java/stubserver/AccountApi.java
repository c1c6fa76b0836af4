// The project's stand-in for the app's backend (not the real server): accounts, tokens, profiles, feedback.
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * /user/register.php, login.php, findpasswd.php, modifpass.php, setinfo.php, upload.php, feedback.php, upload_ios.php.
 * A user is the country code plus the phone number ("008613800000000").
 */
public class AccountApi {

	/** One account. */
	public static class Account {
		public final String user;
		public String pass;
		public final String userid;
		public String token;
		/** The watch IMEI the user looks at; login answers it as "mobile". */
		public String current;
		/** What upload_ios.php last sent: devicetoken, province, city. */
		public final Map<String, String> device = new HashMap<String, String>();

		Account(String user, String pass, String userid) {
			this.user = user;
			this.pass = pass;
			this.userid = userid;
		}
	}

	final StubServer server;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** Profiles by key: a user name, or a watch IMEI (nickname, sex, birthday, headimag). */
	final Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	/** Users who asked findpasswd.php for their password. */
	final List<String> passwordRequests = new ArrayList<String>();
	private int nextId = 10001;

	AccountApi(StubServer server) {
		this.server = server;
	}

	void routes() {
		server.route("/user/register.php", this::register);
		server.route("/user/login.php", this::login);
		server.route("/user/findpasswd.php", this::findPassword);
		server.route("/user/modifpass.php", this::modifyPassword);
		server.route("/user/setinfo.php", this::setInfo);
		server.route("/user/upload.php", this::uploadPicture);
		server.route("/user/feedback.php", this::feedback);
		server.route("/user/upload_ios.php", this::uploadDevice);
	}

	/** "accounts": [{"user", "upass"}] in the data file. */
	void seed() {
		JSONArray list = server.data.getJSONArray("accounts");
		for (int i = 0; list != null && i < list.size(); i++) {
			add(list.getJSONObject(i).getString("user"), list.getJSONObject(i).getString("upass"));
		}
	}

	/** Registers a user (tests may seed one this way). */
	public synchronized Account add(String user, String pass) {
		Account account = new Account(user, pass, String.valueOf(nextId++));
		accounts.put(user, account);
		return account;
	}

	public Account get(String user) {
		return accounts.get(user);
	}

	/** The profile kept for a user or a watch, made empty on first use. */
	public JSONObject profile(String key) {
		JSONObject profile = profiles.get(key);
		if (profile == null) {
			profile = new JSONObject();
			profiles.put(key, profile);
		}
		return profile;
	}

	public List<JSONObject> feedback() {
		return feedback;
	}

	public List<String> passwordRequests() {
		return passwordRequests;
	}

	static JSONObject reply(int status, String content) {
		JSONObject json = new JSONObject();
		json.put("status", status);
		json.put("content", content);
		return json;
	}

	Object register(Call call) {
		String user = call.get("user");
		if (user.length() == 0 || call.get("upass").length() == 0) {
			return reply(1, "Phone number and password are needed.");
		}
		if (accounts.containsKey(user)) {
			return reply(1, "This phone number is already registered.");
		}
		add(user, call.get("upass"));
		return reply(0, "Registered.");
	}

	Object login(Call call) {
		Account account = accounts.get(call.get("user"));
		if (account == null) {
			return reply(1, "This phone number is not registered.");
		}
		if (!account.pass.equals(call.get("upass"))) {
			return reply(1, "Wrong password.");
		}
		account.token = UUID.randomUUID().toString().replace("-", "");
		if (account.current == null || !server.device.isMember(account.user, account.current)) {
			List<String> watches = server.device.watchesOf(account.user);
			account.current = watches.isEmpty() ? null : watches.get(0);
		}
		JSONObject json = reply(0, "Logged in.");
		json.put("userid", account.userid);
		json.put("token", account.token);
		json.put("mobile", account.current == null ? "" : account.current);
		return json;
	}

	Object findPassword(Call call) {
		if (!accounts.containsKey(call.get("mobile"))) {
			return reply(1, "This phone number is not registered.");
		}
		passwordRequests.add(call.get("mobile"));
		return reply(0, "Your password has been sent by SMS.");
	}

	/** The account is the one named by the API-USERID and API-TOKEN headers that login gave. */
	Object modifyPassword(Call call) throws Exception {
		Account account = null;
		for (Account a : accounts.values()) {
			if (a.userid.equals(call.header("API-USERID")) && a.token != null && a.token.equals(call.header("API-TOKEN"))) {
				account = a;
			}
		}
		if (account == null) {
			return reply(1, "Please log in again.");
		}
		if (!account.pass.equals(decodePassword(call.get("oldpwd")))) {
			return reply(1, "The old password is wrong.");
		}
		account.pass = decodePassword(call.get("newpwd"));
		account.token = UUID.randomUUID().toString().replace("-", "");
		JSONObject json = reply(0, "Password changed.");
		json.put("token", account.token);
		return json;
	}

	/** The app sends URLEncode(Base64(password)) inside a form that is encoded once more. */
	private static String decodePassword(String value) throws Exception {
		return new String(Base64.getDecoder().decode(java.net.URLDecoder.decode(value, "UTF-8")), "UTF-8");
	}

	Object setInfo(Call call) {
		JSONObject profile = profile(call.get("mobile"));
		profile.put("nickname", call.get("nickname"));
		profile.put("sex", call.get("sex"));
		profile.put("birthday", call.get("birthday"));
		return reply(0, "Saved.");
	}

	/** The "pic" part becomes the profile picture of "mobile" (a watch IMEI or a user). */
	Object uploadPicture(Call call) {
		Call.Part pic = call.files.get("pic");
		if (pic == null) {
			return reply(1, "No picture.");
		}
		String url = server.media.store(call.base, pic.bytes, pic.type.startsWith("image") ? pic.type : "image/jpeg");
		profile(call.get("mobile")).put("headimag", url);
		JSONObject data = new JSONObject();
		data.put("headimag", url);
		JSONObject json = reply(0, "Uploaded.");
		json.put("data", data);
		return json;
	}

	Object feedback(Call call) {
		JSONObject entry = new JSONObject();
		for (String key : new String[] { "user", "mode", "contact", "body" }) {
			entry.put(key, call.get(key));
		}
		feedback.add(entry);
		return reply(0, "Thank you for your feedback.");
	}

	/** Push token (user, devicetoken) or the phone's place (user, province, city). */
	Object uploadDevice(Call call) {
		Account account = accounts.get(call.get("user"));
		if (account != null) {
			for (String key : new String[] { "devicetoken", "province", "city" }) {
				if (call.params.containsKey(key)) {
					account.device.put(key, call.get(key));
				}
			}
		}
		return reply(account == null ? 1 : 0, account == null ? "Unknown user." : "OK");
	}
}
