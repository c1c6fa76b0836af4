// The project's stand-in for the app's backend (not the real server): the MINA IM link, answering also for the watches.
package stubserver;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineDecoder;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import com.alibaba.fastjson.JSONObject;

/**
 * The app's framing: it sends "cmd$id$user$KEY=V...$$" and a newline; replies end in "$$" with no newline.
 * login, logout, heartbeat, groupchat (relayed to the watch group's other online members), and for the watch:
 * getstate, setsys, setphone, sos, alarm.
 */
public class ImServer extends IoHandlerAdapter {

	final StubServer server;
	/** Port of the IM link, answered by /api/gklist.php; -Dstub.im.port overrides. */
	final int port = Integer.getInteger("stub.im.port", 9988);
	final Map<String, IoSession> sessions = new ConcurrentHashMap<String, IoSession>();
	/** "imei/command" -> the whole last message of that command for that watch. */
	final Map<String, String> lastCommands = new ConcurrentHashMap<String, String>();
	/** Every message the clients sent, in order. */
	final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** Off: groupchat messages are still relayed but not acked, as when the ack is lost on the way (tests set it). */
	public volatile boolean ackGroupchat = true;
	/** Reminders set by alarm messages, by IMEI: msgid -> {msgid, sender, msgbody}. */
	final Map<String, Map<String, JSONObject>> reminders = new HashMap<String, Map<String, JSONObject>>();
	private NioSocketAcceptor acceptor;

	ImServer(StubServer server) {
		this.server = server;
	}

	void start() throws java.io.IOException {
		TextLineDecoder decoder = new TextLineDecoder(Charset.forName("UTF-8"), LineDelimiter.AUTO);
		decoder.setMaxLineLength(65536);
		acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new Encoder(), decoder));
		acceptor.setHandler(this);
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
	}

	void stop() {
		if (acceptor != null) {
			try {
				for (IoSession session : acceptor.getManagedSessions()) {
					session.close();
				}
				acceptor.unbind();
			} finally {
				acceptor.dispose();
				acceptor = null;
			}
		}
		sessions.clear();
	}

	/** Writes the text as is (adding "$$" if missing) to the user's session; false when the user is not logged in. */
	public boolean sendTo(String user, String text) {
		IoSession session = sessions.get(user);
		if (session == null || !session.isConnected()) {
			return false;
		}
		write(session, text);
		return true;
	}

	/** A voice message from the watch (or from any sender) to the group's online members, as the app receives one. */
	public int pushVoice(String imei, String from, String url, long seconds) {
		synchronized (server) {
			return relay(String.valueOf(System.currentTimeMillis()), from, imei, seconds, url, String.valueOf(System.currentTimeMillis()));
		}
	}

	public boolean isOnline(String user) {
		return sessions.containsKey(user);
	}

	public List<String> received() {
		return received;
	}

	public String lastCommand(String imei, String command) {
		return lastCommands.get(imei + "/" + command);
	}

	/** The reminders set on the watch, as a reminder list answers them: [{msgid, sender, msgbody}]. */
	public List<JSONObject> reminders(String imei) {
		synchronized (server) {
			Map<String, JSONObject> map = reminders.get(imei);
			return map == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(map.values());
		}
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		for (String part : message.toString().trim().split("\\$\\$")) {
			if (part.length() > 0) {
				System.out.println("stub im <- " + part + "$$");
				received.add(part + "$$");
				synchronized (server) {
					handle(session, part);
				}
			}
		}
	}

	@Override
	public void sessionClosed(IoSession session) {
		sessions.values().remove(session);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		cause.printStackTrace();
	}

	private void handle(IoSession session, String message) {
		String[] f = message.split("\\$");
		String command = f[0];
		String id = f.length > 1 ? f[1] : "";
		String user = f.length > 2 ? f[2] : "";
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (int i = 3; i < f.length; i++) {
			int eq = f[i].indexOf('=');
			if (eq > 0) {
				values.put(f[i].substring(0, eq), f[i].substring(eq + 1));
			}
		}
		String imei = values.containsKey("IMEI") ? values.get("IMEI") : "";
		String now = String.valueOf(System.currentTimeMillis());
		if ("login".equals(command)) {
			IoSession old = sessions.put(user, session);
			if (old != null && old != session && old.isConnected()) {
				write(old, "logout$" + now + "$" + user); // the account logged in on another phone
			}
			write(session, "login$" + now + "$" + user + "$ACK=200");
		} else if ("logout".equals(command)) {
			sessions.remove(user, session);
		} else if ("heartbeat".equals(command)) {
			write(session, "heartbeat$" + now + "$" + user + "$ACK=200");
		} else if ("groupchat".equals(command)) {
			if (values.containsKey("ACK")) {
				return; // a client's ack of a voice message it received
			}
			lastCommands.put(imei + "/" + command, message + "$$");
			long seconds = 0;
			try {
				seconds = Long.parseLong(values.get("TIMELENGTH"));
			} catch (Exception ignored) {
			}
			relay(id, user, imei, seconds, values.get("URL"), values.get("TIMESTAMP"));
			if (ackGroupchat) {
				write(session, "groupchat$" + id + "$" + user + "$ACK=200");
			}
		} else if ("getstate".equals(command)) {
			String watch = values.get("USER");
			write(session, "getstate$" + id + "$" + user + "$IMEI=" + watch + "$STATE="
					+ (server.device.isOnline(watch) ? 1 : 0) + "$ACK=200");
		} else if ("setsys".equals(command) || "setphone".equals(command) || "sos".equals(command)) {
			lastCommands.put(imei + "/" + command, message + "$$");
			if (server.device.isOnline(imei)) { // an offline watch never answers
				write(session, command + "$" + id + "$" + user + "$IMEI=" + imei + "$ACK=200");
			}
		} else if ("alarm".equals(command)) {
			lastCommands.put(imei + "/" + command, message + "$$");
			if (!reminders.containsKey(imei)) {
				reminders.put(imei, new LinkedHashMap<String, JSONObject>());
			}
			if ("0".equals(values.get("ACTION"))) {
				reminders.get(imei).remove(id);
			} else {
				JSONObject reminder = new JSONObject();
				reminder.put("msgid", id);
				reminder.put("sender", user);
				reminder.put("msgbody", message.substring(Math.min(message.length(), command.length() + id.length() + user.length() + 3)));
				reminders.get(imei).put(id, reminder);
			}
			write(session, "alarm$" + id + "$" + user + "$IMEI=" + imei + "$ACK=200");
		}
	}

	/** Sends the inbound voice format to each online member of the watch's group but the sender; returns how many got it. */
	private int relay(String msgId, String from, String imei, long seconds, String url, String timestamp) {
		int count = 0;
		DeviceApi.Group group = server.device.group(imei);
		if (group == null) {
			return 0;
		}
		for (String member : group.members) {
			if (!member.equals(from) && sendTo(member, "groupchat$" + msgId + "$" + member + "$IMEI=" + imei + "$from="
					+ from + "$TIMELENGTH=" + seconds + "$URL=" + url + "$TIMESTAMP=" + timestamp)) {
				count++;
			}
		}
		return count;
	}

	private static void write(IoSession session, String text) {
		String reply = text.endsWith("$$") ? text : text + "$$";
		System.out.println("stub im -> " + reply);
		session.write(reply);
	}

	/** Replies go out as bare UTF-8 text: no newline after "$$" (the app's MessageDecoder waits for a "$$" ending). */
	static class Encoder extends ProtocolEncoderAdapter {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
			out.write(IoBuffer.wrap(message.toString().getBytes("UTF-8")));
		}
	}
}
