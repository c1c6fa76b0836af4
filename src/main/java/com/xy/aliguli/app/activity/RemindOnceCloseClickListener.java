/*
 * Closes the one-time reminder screen when the attached view is clicked, by finishing the
 * activity.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

class RemindOnceCloseClickListener implements View.OnClickListener {

	final RemindOnceActivity activity;

	RemindOnceCloseClickListener(RemindOnceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
