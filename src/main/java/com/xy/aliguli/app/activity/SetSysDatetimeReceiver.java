/*
 * Handles replies after a date and time setting is sent. A message containing "setsys" hides
 * loading, shows success and cancels the timeout timer. Any broadcast arriving while pending is
 * set schedules the activity to finish.
 */
package com.xy.aliguli.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xy.aliguli.app.R;

class SetSysDatetimeReceiver extends BroadcastReceiver {

	final SetSysDatetimeActivity activity;
	
	SetSysDatetimeReceiver(SetSysDatetimeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String message = bundle.getString("message");
		if (message.contains("setsys")) {
			activity.dismissLoading();
			activity.showToastResId(R.string.set_success);
			if (activity.timer != null)
				activity.timer.cancel();
		}

		if (activity.pending) {
			activity.scheduleFinish();
		}
	}
}
