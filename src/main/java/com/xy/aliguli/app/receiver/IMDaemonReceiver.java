package com.xy.aliguli.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.service.IMPushService;

public class IMDaemonReceiver extends BroadcastReceiver {

	public IMDaemonReceiver() {
	}

	/**
	 * 服务检测: restarts the IM push service when it is not running; its onCreate logs in again.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!BaseApplication.isServiceRunning(context,
				IMPushService.class.getName())) {
			context.startService(new Intent(context, IMPushService.class));
		}
	}

}
