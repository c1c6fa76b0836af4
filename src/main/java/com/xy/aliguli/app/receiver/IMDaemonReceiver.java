/*
 * Restarts the IM push service when a broadcast arrives, but only if the system does not list it
 * as running and the stored "logined" flag is true.
 */
package com.xy.aliguli.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.service.IMPushService;
import com.xy.aliguli.app.util.SharedPrefs;

public class IMDaemonReceiver extends BroadcastReceiver {

	public IMDaemonReceiver() {
	}

	/**
	 * 服务检测: restarts the IM push service when it is not running while logged in; its onCreate
	 * logs in again.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!BaseApplication.isServiceRunning(context,
				IMPushService.class.getName())
				&& SharedPrefs.getInstance(context).getBoolean("logined", false)) {
			// The intent has no extras, so IMPushService.onStartCommand sees a null action and
			// only does its foreground setup.
			context.startService(new Intent(context, IMPushService.class));
		}
	}

}
