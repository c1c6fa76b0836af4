/*
 * Runnable whose only work is to finish the activity it was built with.
 */
package com.xy.aliguli.app.qrcode.decoding;

import android.app.Activity;

class InactivityFinishRunnable implements Runnable {

	final Activity activity;

	InactivityFinishRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
