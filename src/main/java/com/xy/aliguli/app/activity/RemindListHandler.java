package com.xy.aliguli.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 101: the reminders are bound, so the list is drawn again.
 */
class RemindListHandler extends Handler {

	final RemindListActivity activity;

	RemindListHandler(RemindListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 101) {
			activity.adapter.notifyDataSetChanged();
		}
	}
}
