/*
 * Builds and parses the line-based IM protocol: each message is fields joined by $, starting with
 * a command word, usually followed by a message id or timestamp and a user id, then KEY=value
 * fields, and ending with $$. Builders only concatenate, so a null argument appears as the text
 * null, and a $ inside a value is read as a field separator by the parsers here, which split on $
 * the same way.
 */
package com.xy.aliguli.app.net;

import android.os.Build;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.entity.MessageEntity;
import com.xy.aliguli.app.entity.RemindEntity;
import com.xy.aliguli.app.entity.SystemContactsEntity;
import com.xy.aliguli.app.util.SharedPrefs;
import com.xy.aliguli.app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ProtocolMessageBuilder {
	/**
	 * Renders contacts as {name:phone,name:phone}, rewriting a leading 00 to + in each entity
	 * itself, e.g. 0086123 becomes +86123. A null or empty list gives {}; a one-item list takes
	 * the first branch, and a longer list opens the brace on its first item and closes it on its
	 * last.
	 */
	private String formatContacts(ArrayList contacts) {
		String ret = "{}";
		if (contacts != null) {
			if (contacts.size() == 1) {// 只有一个紧急联系人
				SystemContactsEntity entity = (SystemContactsEntity) contacts
						.get(0);
				if (entity.getPhoneNumber().startsWith("00")) {
					entity.setPhoneNumber("+"
							+ entity.getPhoneNumber().substring(2));
				}
				ret = "{" + entity.getContactsName() + ":"
						+ entity.getPhoneNumber() + "}";
			} else {
				// For contacts A 001 and B 2 the loop first gives {A:+1, and then appends B:2},
				// ending as {A:+1,B:2}.
				for (int i = 0; i < contacts.size(); i++) {
					if (i == 0) {
						SystemContactsEntity entity = (SystemContactsEntity) contacts
								.get(0);
						if (entity.getPhoneNumber().startsWith("00")) {
							entity.setPhoneNumber("+"
									+ entity.getPhoneNumber().substring(2));
						}
						ret = "{" + entity.getContactsName() + ":"
								+ entity.getPhoneNumber() + ",";
					} else if (i == contacts.size() - 1) {
						SystemContactsEntity entity = (SystemContactsEntity) contacts
								.get(i);
						if (entity.getPhoneNumber().startsWith("00")) {
							entity.setPhoneNumber("+"
									+ entity.getPhoneNumber().substring(2));
						}
						ret += entity.getContactsName() + ":"
								+ entity.getPhoneNumber() + "}";
					} else {
						SystemContactsEntity entity = (SystemContactsEntity) contacts
								.get(i);
						if (entity.getPhoneNumber().startsWith("00")) {
							entity.setPhoneNumber("+"
									+ entity.getPhoneNumber().substring(2));
						}
						ret += entity.getContactsName() + ":"
								+ entity.getPhoneNumber() + ",";
					}
				}

			}
		}
		return ret;
	}

	/**
	 * 获取当前时间戳
	 * 
	 * @return
	 */
	public String currentTimestamp() {
		// Epoch milliseconds as a decimal string, used as the second field of the login and
		// heartbeat lines built in this package.
		return System.currentTimeMillis() + "";
	}

	/**
	 * 发送构造闹铃消息
	 * 
	 * @param entity
	 * @return
	 */
	public String buildAlarmMessage(RemindEntity entity) {
		StringBuffer sb = new StringBuffer();
		sb.append("alarm").append("$");
		sb.append(entity.getMsgId()).append("$");
		sb.append(entity.getUserId()).append("$");

		sb.append("IMEI=").append(entity.getImei()).append("$");
		sb.append("ACTION=").append(entity.getAction()).append("$");
		sb.append("TIME=").append(entity.getTime()).append("$");
		sb.append("URL=").append(entity.getUrl()).append("$");
		sb.append("NOTE=").append(entity.getRemark()).append("$");

		// A non-empty date wins, otherwise the week value is sent, so exactly one of DATE and WEEK
		// appears.
		if (!StringUtils.isNullOrEmpty(entity.getDate())) {
			sb.append("DATE=").append(entity.getDate());
		} else {
			sb.append("WEEK=").append(entity.getWeek());
		}
		sb.append("$$");
		return sb.toString();
	}

	/**
	 * Returns the third $-field, the user id in a login line, e.g. login$123$u1$... gives u1; null
	 * for a null or empty message or fewer than three fields.
	 */
	public String parseUserId(String loginMsg) {
		String userId = null;
		if (!StringUtils.isNullOrEmpty(loginMsg)) {
			String[] bodys = loginMsg.split("\\$");
			if (bodys != null && bodys.length > 2) {
				userId = bodys[2];
			}
		}
		return userId;
	}

	/**
	 * 构造登陆信息协议
	 * 
	 * @param timestamp
	 *            时间戳
	 * @param userId
	 *            用户id
	 * @return
	 */
	public String buildLoginMessage(String timestamp, String userId) {
		// Gives login$<timestamp>$<userId>$USERTYPE=0$PHONETYPE=<maker model>$$; MinaClient.send
		// recognises it by the substring login and sends it before the handler reports a login.
		StringBuffer sb = new StringBuffer();
		sb.append("login").append("$");
		sb.append(timestamp).append("$");
		sb.append(userId).append("$");
		sb.append("USERTYPE=").append(0).append("$");
		sb.append("PHONETYPE=").append(Build.MANUFACTURER + " " + Build.MODEL);
		sb.append("$$");
		return sb.toString();
	}

	/**
	 * 构造响应收到消息信息
	 * 
	 * @param command
	 * @param msgId
	 * @param userId
	 * @return
	 */
	public String buildAckMessage(String command, String msgId, String userId) {
		// Ack layout is command$msgId$userId$ACK=200$$.
		StringBuffer sb = new StringBuffer();

		SharedPrefs sp = SharedPrefs
				.getInstance(BaseApplication.getInstance());

		sb.append(command).append("$");
		sb.append(msgId).append("$");
		sb.append(userId).append("$");
		// 收到消息返回码
		sb.append("ACK=").append(200).append("$$");
		return sb.toString();
	}

	/**
	 * 构造群聊消息
	 * 
	 * @param msgid
	 * @param userId
	 * @param imei
	 * @param timelength
	 * @param url
	 * @param timestamp
	 * @return
	 */
	public String buildGroupChatMessage(String msgid, String userId,
			String imei, long timelength, String url, String timestamp) {

		StringBuffer sb = new StringBuffer();
		sb.append("groupchat").append("$");
		sb.append(msgid).append("$");
		sb.append(userId).append("$");
		sb.append("IMEI=").append(imei).append("$");
		sb.append("TIMELENGTH=").append(timelength).append("$");
		sb.append("URL=").append(url).append("$");
		sb.append("TIMESTAMP=").append(timestamp);
		sb.append("$$");
		return sb.toString();
	}

	/**
	 * 构造设置音量消息
	 * 
	 * @param msgid
	 * @param userId
	 * @param imei
	 * @param volume
	 * @param dateTime
	 * @return
	 */
	public String buildSetSysMessage(String msgid, String userId, String imei,
			String volume, String dateTime) {

		StringBuffer sb = new StringBuffer();
		sb.append("setsys").append("$");
		sb.append(msgid).append("$");
		sb.append(userId).append("$");
		sb.append("IMEI=").append(imei);
		// IMEI is written without a trailing $, so each optional field brings its own leading $;
		// with neither volume nor time the result is setsys$id$user$IMEI=x$$.
		if (!StringUtils.isNullOrEmpty(volume)) {
			sb.append("$").append("VOL=").append(volume);
		}
		if (!StringUtils.isNullOrEmpty(dateTime)) {
			sb.append("$").append("DATETIME=").append(dateTime);
		}
		sb.append("$$");
		return sb.toString();
	}

	/**
	 * 构造发送SOS消息
	 * 
	 * @param msgid
	 * @param userId
	 * @param imei
	 * @param contactList
	 * @return
	 */
	public String buildSosMessage(String msgid, String userId, String imei,
			ArrayList contactList) {
		String contacts = formatContacts(contactList);

		StringBuffer sb = new StringBuffer();
		// Spaces are removed from the whole contact text, names included, e.g. {Ann Lee:+86 12}
		// becomes {AnnLee:+8612}.
		String phoneNumSos = contacts.replace(" ", "");
		sb.append("sos").append("$");
		sb.append(msgid).append("$");
		sb.append(userId).append("$");
		sb.append("IMEI=").append(imei).append("$");
		sb.append("PHONENUM=").append(phoneNumSos);
		sb.append("$$");
		return sb.toString();
	}

	public MessageEntity parseGroupChatMessage(String message) {
		try {
			if (StringUtils.isNullOrEmpty(message)
					|| !message.startsWith("groupchat")) {
				return null;
			}
			// A message with no second field throws ArrayIndexOutOfBoundsException at bodys[1],
			// which the catch turns into a null result.
			String[] bodys = message.split("\\$");
			if (bodys != null && bodys.length > 0) {
				String msgId = bodys[1];

				String fromId = null;
				String imei = null;
				long time_lenth = 0;
				String url = null;
				String time_stamp = "";
				HashMap mapExtra = new HashMap();
				// Every field is scanned, including the command and id, so any of them holding =
				// also lands in the map.
				for (int i = 0; i < bodys.length; i++) {

					// Each field containing '=' becomes a key and value; the value keeps every
					// further '=', e.g. "URL=a?b=c&d=e" gives "a?b=c&d=e".
					if (bodys[i].contains("=")) {
						String[] extras = bodys[i].split("=");
						// A field such as URL= splits into one part because split drops trailing
						// empty strings, so neither branch stores it and the lookup below returns
						// null.
						if (extras.length > 2) {
							mapExtra.put(extras[0], bodys[i].substring(extras[0].length() + 1));
						} else if (extras.length > 1) {
							mapExtra.put(extras[0], extras[1]);
						}

					}

				}
				fromId = (String) mapExtra.get("from");
				imei = (String) mapExtra.get("IMEI");
				// A missing or empty TIMELENGTH gives 0; a non-numeric one throws
				// NumberFormatException and the whole parse returns null.
				time_lenth = StringUtils.isNullOrEmpty((String) mapExtra
						.get("TIMELENGTH")) ? 0 : Long
						.parseLong((String) mapExtra.get("TIMELENGTH"));
				url =  (String) mapExtra.get("URL");
				time_stamp =  (String) mapExtra.get("TIMESTAMP");

				// The audio type and the numeric constants are fixed here; only id, IMEI, the from
				// value, URL, duration and timestamp come from the message.
				MessageEntity messageEntity = new MessageEntity(msgId, imei,
						fromId, url, "", "audio", 0, 0,
						time_lenth, 1, time_stamp);

				return messageEntity;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 构造注销登陆消息
	 * 
	 * @param timestamp
	 * @param userId
	 * @return
	 */
	public String buildLogoutMessage(String timestamp, String userId) {
		// Gives logout$<timestamp>$<userId>$$ with no key fields.
		StringBuffer sb = new StringBuffer();
		sb.append("logout").append("$");
		sb.append(timestamp).append("$");
		sb.append(userId).append("$$");
		return sb.toString();
	}

	/**
	 * 构造状态请求消息
	 * 
	 * @param msgid
	 * @param userId
	 * @param imei
	 * @return
	 */
	public String buildGetStateMessage(String msgid, String userId, String imei) {
		StringBuffer sb = new StringBuffer();
		sb.append("getstate").append("$");
		sb.append(msgid).append("$");
		sb.append(userId).append("$");
		// The imei argument is sent under the key USER.
		sb.append("USER=").append(imei);
		sb.append("$$");
		return sb.toString();
	}

	/**
	 * 构造设置主电话消息
	 * 
	 * @param msgid
	 * @param userId
	 * @param imei
	 * @param contactList
	 * @return
	 */
	public String buildSetPhoneMessage(String msgid, String userId,
			String imei, ArrayList contactList) {
		// Uses the same contact text as the SOS message, with all spaces removed, under PHONENUM.
		String contacts = formatContacts(contactList);
		String phoneNumberSet = contacts.replace(" ", "");
		StringBuffer sb = new StringBuffer();
		sb.append("setphone").append("$");
		sb.append(msgid).append("$");
		sb.append(userId).append("$");
		sb.append("IMEI=").append(imei).append("$");
		sb.append("PHONENUM=").append(phoneNumberSet);
		sb.append("$$");
		return sb.toString();
	}

	/**
	 * 构造DE连接心跳
	 * @param timestamp
	 * @param userId
	 * @return
	 */
	public String buildHeartbeatMessage(String timestamp, String userId) {
		// Gives heartbeat$<timestamp>$<userId>$android$$; HeartbeatFactory builds it for the
		// logged-in user.
		StringBuffer sb = new StringBuffer();
		sb.append("heartbeat").append("$");
		sb.append(timestamp).append("$");
		sb.append(userId).append("$");
		sb.append("android").append("$$");
		return sb.toString();
	}
}
