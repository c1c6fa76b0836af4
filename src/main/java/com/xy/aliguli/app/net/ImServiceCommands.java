/*
 * Sends commands to IMPushService by starting it with an Intent whose SERVICE_ACTION extra names
 * the action and whose KEY_SEND_BODY extra carries any payload. The KEY_IM_DESTROYED flag in
 * ImPrefs gates them: connect clears it, and every other command returns without starting the
 * service while it is true. Account and server settings are persisted here so later calls, such as
 * getAccount, can rebuild the login.
 */
package com.xy.aliguli.app.net;

import android.content.Context;
import android.content.Intent;

import com.xy.aliguli.app.crash.CrashLogger;
import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.service.IMPushService;
import com.xy.aliguli.app.util.SharedPrefs;

public class ImServiceCommands {
	public static String ACTION_CONNECTION = "ACTION_CONNECTION";
	public static String ACTION_CONNECTION_STATUS = "ACTION_CONNECTION_STATUS";
	public static String ACTION_SEND_REQUEST = "ACTION_SENDREQUEST";
	public static String ACTION_DISCONNECT = "ACTION_DISSENDREQUEST";
	public static String ACTION_DESTROY = "ACTION_DESTORY";
	public static String SERVICE_ACTION = "SERVICE_ACTION";
	/**
	 * The payload type depends on the action: a String for ACTION_SEND_REQUEST, a boolean for
	 * ACTION_PLAY_SOUND and ACTION_LOGIN_DE.
	 */
	public static String KEY_SEND_BODY = "KEY_SEND_BODY";
	public static String KEY_IM_CONNECTION_STATUS = "KEY_IM_CONNECTION_STATUS";

	public static String ACTION_PLAY_SOUND = "ACTION_PLAY_SOUND";
	/**
	 * 发送登陆状态
	 */
	public static String ACTION_LOGIN_DE = "ACTION_LOGINDE";

	/**
	 * Service的开始方法
	 * 
	 * @param context
	 * @param host
	 * @param port
	 */
	public static void connect(final Context context, String host, int port) {
		// Clears the destroyed flag first, so commands issued after this call are no longer
		// dropped.
		ImPrefs.saveBoolean(context, ImPrefs.KEY_IM_DESTROYED, false);
		Intent intent = new Intent(context, IMPushService.class);
		intent.putExtra(ImPrefs.KEY_IM_SERVER_HOST, host);
		intent.putExtra(ImPrefs.KEY_IM_SERVER_PORT, port);
		intent.putExtra(ImServiceCommands.SERVICE_ACTION,
				ImServiceCommands.ACTION_CONNECTION);
		context.startService(intent);
		// Host and port are saved both in ImPrefs and in the app-wide SharedPrefs, after the
		// service has already been started with them as extras.
		ImPrefs.saveString(context, ImPrefs.KEY_IM_SERVER_HOST, host);
		ImPrefs.saveInt(context, ImPrefs.KEY_IM_SERVER_PORT, port);

		SharedPrefs sp = SharedPrefs
				.getInstance(BaseApplication.getInstance());
		sp.putString(ImPrefs.KEY_IM_SERVER_HOST, host);
		sp.putInt(ImPrefs.KEY_IM_SERVER_PORT, port);

	}

	/**
	 * 通知服务处理提示音
	 * 
	 * @param context
	 * @param playSound
	 */
	public static void playSound(final Context context, boolean playSound) {
		if (ImPrefs.getBoolean(context, ImPrefs.KEY_IM_DESTROYED)) {
			return;
		}
		Intent intent = new Intent(context, IMPushService.class);
		intent.putExtra(ImServiceCommands.KEY_SEND_BODY, playSound);
		intent.putExtra(ImServiceCommands.SERVICE_ACTION,
				ImServiceCommands.ACTION_PLAY_SOUND);

		context.startService(intent);
	}

	/**
	 * 手动停止IM推送
	 * 
	 * @param context
	 */
	public static void disconnect(final Context context) {
		if (ImPrefs.getBoolean(context, ImPrefs.KEY_IM_DESTROYED)) {
			return;
		}
		// Committed before the intent goes out, so the manual-stop flag is already stored by the
		// time the service handles ACTION_DISCONNECT.
		ImPrefs.saveBoolean(context, ImPrefs.KEY_MANUAL_STOP, true);
		Intent intent = new Intent(context, IMPushService.class);
		intent.putExtra(ImServiceCommands.SERVICE_ACTION,
				ImServiceCommands.ACTION_DISCONNECT);
		context.startService(intent);
	}

	/**
	 * 通过Service发送消息
	 * 
	 * @param context
	 * @param messageBody
	 */
	public static void sendRequest(final Context context, String messageBody) {
		if (ImPrefs.getBoolean(context, ImPrefs.KEY_IM_DESTROYED)) {
			return;
		}
		Intent intent = new Intent(context, IMPushService.class);
		intent.putExtra(ImServiceCommands.KEY_SEND_BODY, messageBody);
		intent.putExtra(ImServiceCommands.SERVICE_ACTION,
				ImServiceCommands.ACTION_SEND_REQUEST);

		context.startService(intent);
	}

	/**
	 * 发送登陆状态
	 * 
	 * @param loginSuccess
	 *            登陆是否成功
	 */
	public static void sendLoginState(final Context context, boolean loginSuccess) {
		if (ImPrefs.getBoolean(context, ImPrefs.KEY_IM_DESTROYED)) {
			return;
		}
		Intent intent = new Intent(context, IMPushService.class);
		intent.putExtra(ImServiceCommands.KEY_SEND_BODY, loginSuccess);
		intent.putExtra(ImServiceCommands.SERVICE_ACTION,
				ImServiceCommands.ACTION_LOGIN_DE);

		context.startService(intent);
	}

	public static void setAccount(Context context, String account) {
		// A null or blank account is ignored without touching stored state.
		if (account == null || account.trim().length() == 0) {
			return;
		}
		// The account is saved even when the destroyed flag then stops the login from being sent.
		ImPrefs.saveString(context, ImPrefs.KEY_ACCOUNT, account);

		if (ImPrefs.getBoolean(context, ImPrefs.KEY_IM_DESTROYED)) {
			return;
		}
		if (account != null) {
			// Builds a login line and routes it through sendRequest, e.g. account u1 gives
			// login$<millis>$u1$USERTYPE=0$PHONETYPE=...$$.
			ProtocolMessageBuilder builder = new ProtocolMessageBuilder();
			String loginMsg = builder.buildLoginMessage(builder.currentTimestamp(),
					account);
			sendRequest(context, loginMsg);
			CrashLogger.writeLog(CrashLogger.getLogFile(), "IMPushManager", "setAccount:" + account, null);
		}
	}

	public static String getAccount(Context context) {
		// Reading the account also re-sends a login for it through setAccount whenever one is
		// stored and the service is not destroyed; returns null if none was saved.
		String account = ImPrefs.getString(context, ImPrefs.KEY_ACCOUNT);
		setAccount(context, account);
		return account;
	}
}
