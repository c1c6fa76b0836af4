/*
 * Opens RemindOnceActivity with request code 100. If the list already holds 10 or more reminders,
 * it shows the remind_over toast instead.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;
import android.view.View;

import com.xy.aliguli.app.R;

class RemindAddOnceClickListener implements View.OnClickListener {
	final RemindListActivity activity;

	RemindAddOnceClickListener(RemindListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.reminders.size() >= 10) {
			activity.showToastResId(R.string.remind_over);
		} else {
			activity.startActivityForResult(
					new Intent(activity, RemindOnceActivity.class), 100);
		}
	}
}
