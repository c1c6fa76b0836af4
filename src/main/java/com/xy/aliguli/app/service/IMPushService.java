/*
 * Foreground service that owns the MinaClient connection to the IM server and carries out commands
 * sent as intents with a SERVICE_ACTION extra. onCreate reconnects on its own when "logined" is
 * set. onStartCommand dispatches connect, send, disconnect, destroy and sound actions. The
 * "logined" preference is shared with IMDaemonReceiver and with onDestroy's restart logic, so
 * clearing it is what keeps the service from being revived.
 */
package com.xy.aliguli.app.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.crash.CrashLogger;
import com.xy.aliguli.app.net.ImPrefs;
import com.xy.aliguli.app.net.ImServiceCommands;
import com.xy.aliguli.app.net.MinaClient;
import com.xy.aliguli.app.util.SharedPrefs;
import com.xy.aliguli.app.util.StringUtils;

/**
 * IM服务器的推送服务
 * 
 */
public class IMPushService extends Service {
	private IBinder binder;
	/**
	 * Set in onCreate, which Android runs before any onStartCommand, so the command branches can
	 * use it.
	 */
	private MinaClient minaClient;

	private void restartDeamonService() {
		// 重启守护服务
		System.out.println("IMPushService reStartService");
		Context applicationContext = getApplicationContext();
		if (!BaseApplication.isServiceRunning(applicationContext,
				IMDeamonService.class.getName())) {
			Intent daemonIntent = new Intent(applicationContext,
					IMDeamonService.class);
			applicationContext.startService(daemonIntent);
		}
	}

	private void restartPushService() {
		Context applicationContext = getApplicationContext();
		SharedPrefs prefs = SharedPrefs.getInstance(applicationContext);
		Intent pushIntent = new Intent(applicationContext, IMPushService.class);

		// Restarts only for a logged-in user, so the disconnect and destroy branches, which clear
		// "logined", keep it down.
		if (!BaseApplication.isServiceRunning(applicationContext,
				IMPushService.class.getName())
				&& prefs.getBoolean("logined", false)) {
			ImPrefs.saveBoolean(applicationContext,
					ImPrefs.KEY_IM_DESTROYED, false);
			// No host extra is added, so the new instance's onStartCommand falls back to the host
			// and port saved in SharedPrefs.
			pushIntent.putExtra(ImServiceCommands.SERVICE_ACTION,
					ImServiceCommands.ACTION_CONNECTION);
			pushIntent.putExtra("setAccount", true);
			applicationContext.startService(pushIntent);
		}
	}

	public IMPushService() {
		binder = new IMPushBinder(this);
	}

	public IBinder onBind(Intent intent) {
		System.out.println("IMPushService onBind");
		return binder;
	}

	public void onCreate() {
		System.out.println("IMPushService onCreate");
		CrashLogger.writeLog(CrashLogger.getLogFile(), "IMPushService", "IMPushService onCreate", null);

		minaClient = MinaClient.getInstance(getApplicationContext());
		SharedPrefs prefs = SharedPrefs.getInstance(BaseApplication
				.getInstance());
		if (prefs.getBoolean("logined", false)) {
			System.out.println("reLogin");
			// Skips reconnecting if the client is already connected; a port that was never saved
			// becomes -1.
			if (!minaClient.isConnected()) {
				String host = prefs.getString(ImPrefs.KEY_IM_SERVER_HOST);
				int port = prefs.getIntWithDefault(
						ImPrefs.KEY_IM_SERVER_PORT, -1);
				minaClient.setServer(host, port);
				minaClient.connect();
				ImServiceCommands.getAccount(getApplicationContext());
			}
		}
	}

	public void onDestroy() {
		System.out.println("IMPushService onDestroy");
		CrashLogger.writeLog(CrashLogger.getLogFile(), "IMPushService", "IMPushService onDestroy", null);
		super.onDestroy();
		// 重启推送服务
		restartPushService();
		// 重启守护服务
		restartDeamonService();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("IMPushService onStartCommand");

		Notification notification = new Notification(
				R.drawable.app_icon, "Foreground Service Started.",
				System.currentTimeMillis());
		notification.setLatestEventInfo(this,
				"Foreground Service", "Foreground Service Started.",
				PendingIntent.getActivity(this, 0, new Intent(this,
						MainActivity.class), 0));
		// Every command first posts notification id 1 and calls startForeground, so the service
		// runs in the foreground.
		startForeground(1, notification);

		// A missing SERVICE_ACTION gives null, which matches no branch below.
		String action = intent
				.getStringExtra(ImServiceCommands.SERVICE_ACTION);
		CrashLogger.writeLog(CrashLogger.getLogFile(), "IMPushService", "IMPushService onStartCommand action:" + action, null);

		if (ImServiceCommands.ACTION_CONNECTION.equals(action)) {
			System.out.println("连接IM服务器：ACTION_CONNECTION");
			try {
				String host = intent
						.getStringExtra(ImPrefs.KEY_IM_SERVER_HOST);
				int port = intent.getIntExtra(
						ImPrefs.KEY_IM_SERVER_PORT, -1);
				// If the intent host is null or empty, the port is reloaded too, so an intent port
				// alone is ignored. Any exception stops the service.
				if (StringUtils.isNullOrEmpty(host)) {
					SharedPrefs prefs = SharedPrefs
							.getInstance(BaseApplication.getInstance());
					host = prefs.getString(ImPrefs.KEY_IM_SERVER_HOST);
					port = prefs.getIntWithDefault(
							ImPrefs.KEY_IM_SERVER_PORT, -1);
				}
				minaClient.setServer(host, port);
				minaClient.connect();
			} catch (Exception exception) {
				exception.printStackTrace();
				stopSelf();
			}
		}
		if (ImServiceCommands.ACTION_SEND_REQUEST.equals(action)) {
			System.out.println("IM发送消息："
					+ intent
							.getStringExtra(ImServiceCommands.KEY_SEND_BODY));
			// A body containing "login" anywhere turns on auto-reconnect before it is sent.
			if (intent.getStringExtra(ImServiceCommands.KEY_SEND_BODY)
					.contains("login")) {
				minaClient.setAutoReconnect(true);
			}
			if (minaClient == null) {
				minaClient = MinaClient.getInstance(getApplicationContext());
			}
			minaClient.send(intent
					.getStringExtra(ImServiceCommands.KEY_SEND_BODY));
		}
		if (ImServiceCommands.ACTION_DISCONNECT.equals(action)) {
			System.out.println("ACTION_DISCONNECTION connect.disconnect()");
			// Turns auto-reconnect off before disconnecting and clears "logined", so nothing
			// restarts the connection; the service keeps running.
			minaClient.setAutoReconnect(false);
			SharedPrefs prefs = SharedPrefs
					.getInstance(BaseApplication.getInstance());
			prefs.putBoolean("logined", false);
			// 断开连接
			minaClient.disconnect();
		}
		if (ImServiceCommands.ACTION_DESTROY.equals(action)) {
			System.out.println("ACTION_DESTORY connect.disconnect()");
			minaClient.setAutoReconnect(false);
			SharedPrefs prefs = SharedPrefs
					.getInstance(BaseApplication.getInstance());
			prefs.putBoolean("logined", false);
			minaClient.disconnect();
			// Because "logined" is already false, the onDestroy that follows will not start the
			// service again.
			stopSelf();
		}
		if (ImServiceCommands.ACTION_CONNECTION_STATUS.equals(action)) {
		}
		if (ImServiceCommands.ACTION_PLAY_SOUND.equals(action)) {
			// Stores the KEY_SEND_BODY boolean, default true, as the "sound" flag that
			// PushReceiver reads.
			SharedPrefs.getInstance(BaseApplication.getInstance()).putBoolean(
					"sound",
					Boolean.valueOf(intent.getBooleanExtra(
							ImServiceCommands.KEY_SEND_BODY, true)));
			System.out.println("set PLAY_SOUND:"
					+ intent.getBooleanExtra(ImServiceCommands.KEY_SEND_BODY,
							true));
		}
		if (ImServiceCommands.ACTION_LOGIN_DE.equals(action)) {
		}
		// If the process is killed, the system redelivers the last intent, so that command runs
		// again.
		return START_REDELIVER_INTENT;
	}

}
