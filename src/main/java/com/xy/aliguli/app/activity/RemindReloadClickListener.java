/*
 * Calls loadReminders on RemindListActivity each time the view is clicked, reloading the list.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

class RemindReloadClickListener implements View.OnClickListener {

	final RemindListActivity remindListActivity;

	RemindReloadClickListener(RemindListActivity remindListActivity) {
		this.remindListActivity = remindListActivity;
	}

	@Override
	public void onClick(View v) {
		remindListActivity.loadReminders();
	}
}
