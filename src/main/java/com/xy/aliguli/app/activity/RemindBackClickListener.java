/*
 * Finishes RemindListActivity when the clicked view is pressed.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

class RemindBackClickListener implements View.OnClickListener {

	final RemindListActivity activity;

	RemindBackClickListener(RemindListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
