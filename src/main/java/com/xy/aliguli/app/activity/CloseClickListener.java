/*
 * Finishes the ElectronicFenceActivity it holds whenever the attached view is clicked, closing
 * that screen.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	
	final ElectronicFenceActivity activity;
	
	CloseClickListener(ElectronicFenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}

}
