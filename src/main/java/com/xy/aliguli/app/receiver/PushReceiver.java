/*
 * Handles broadcasts from the ixintui push library by action. Pass-through messages become a local
 * notification, and the stored sound preference decides whether it plays a sound. Command results
 * are logged and may hand a user key to BaseApplication. Notification clicks are only logged.
 */
package com.xy.aliguli.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.util.SharedPrefs;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.ixintui.action.MESSAGE")) {
			// 这里处理透传
			String msg = intent.getStringExtra("com.ixintui.MESSAGE");
			Log.d("ixintui_demo", "message received, msg is: " + msg
					+ "extra: " + intent.getStringExtra("com.ixintui.ADDITION"));
			
			BaseApplication application = BaseApplication.getInstance();
			// Defaults to true until IMPushService's ACTION_PLAY_SOUND branch has stored a value
			// under "sound".
			boolean isSound = SharedPrefs.getInstance(context).getBoolean("sound", true);
			
			application.showNotification(
					context, MainActivity.class,
					context.getString(R.string.app_name),
					context.getString(R.string.app_name), msg, isSound);

		} else if (action.equals("com.ixintui.action.RESULT")) {
			// 收到各种操作结果
			String cmd = intent.getStringExtra("com.ixintui.COMMAND");
			// A CODE of 0 means success, and 0 is also the default when the extra is missing; any
			// other value is logged with the ERROR extra.
			int isError = intent.getIntExtra("com.ixintui.CODE", 0);
			if (isError != 0) {
				Log.d("ixintui_demo", "command is: " + cmd + " result error: "
						+ intent.getStringExtra("com.ixintui.ERROR"));
			} else {
				Log.d("ixintui_demo", "command is: " + cmd + "result OK");
			}
			String userKey = intent.getStringExtra("com.ixintui.ADDITION");
			// A result carrying ADDITION overwrites the static BaseApplication.userKey; without it
			// the previous key stays.
			if (userKey != null) {
				Log.d("ixintui_demo", "result extra: " + userKey);
				BaseApplication.userKey = userKey;
			}
		} else if (action.equals("com.ixintui.action.notification.CLICK")) {
			Log.d("ixintui_demo",
					"notification click received, msg is: "
							+ intent.getStringExtra("com.ixintui.MESSAGE"));
		}
	}

}
