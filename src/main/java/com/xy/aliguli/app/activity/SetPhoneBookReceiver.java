/*
 * Handles replies after family numbers are sent. A message containing "setphone" or "sos" hides
 * loading, shows success, cancels the timeout timer and calls requestClear. Separately, any
 * broadcast arriving while isSending is set schedules the activity to finish.
 */
package com.xy.aliguli.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xy.aliguli.app.R;

class SetPhoneBookReceiver extends
		BroadcastReceiver {

	final SetPhoneBookActivity activity;

	SetPhoneBookReceiver(SetPhoneBookActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String message = bundle.getString("message");
		if (message.contains("setphone") || message.contains("sos")) {
			activity.dismissLoading();
			activity.showToastResId(R.string.set_success);
			if (activity.timer != null)
				activity.timer.cancel();
			activity.requestClear();
		}

		if (activity.isSending) {
			activity.scheduleFinish();
		}
	}
}
