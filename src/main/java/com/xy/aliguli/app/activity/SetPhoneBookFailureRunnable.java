package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.R;

class SetPhoneBookFailureRunnable implements Runnable {

	final SetPhoneBookActivity activity;

	SetPhoneBookFailureRunnable(SetPhoneBookActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Runs on the main thread when no reply came in time.
	 */
	public void run() {
		activity.showToastResId(R.string.set_failure);
	}

}
