package com.xy.aliguli.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IMDaemonReceiver extends BroadcastReceiver {

	public IMDaemonReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
