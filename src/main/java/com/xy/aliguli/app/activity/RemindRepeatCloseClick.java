/*
 * Close button handler: it finishes the reminder activity and does nothing else.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

class RemindRepeatCloseClick implements View.OnClickListener {
	
	final RemindRepeatActivity activity;
	
	RemindRepeatCloseClick(RemindRepeatActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
