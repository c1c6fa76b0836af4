/*
 * Posts a finish of the activity 300000 ms after construction, on the looper of the thread that
 * built it; shutdown removes that post, and without it the finish still runs later.
 */
package com.xy.aliguli.app.qrcode.decoding;

import android.app.Activity;
import android.os.Handler;

/**
 * Finishes the scan screen when it has been open for five minutes without a result.
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler();
	private final InactivityFinishRunnable finishRunnable;

	public InactivityTimer(Activity activity) {
		finishRunnable = new InactivityFinishRunnable(activity);
		handler.postDelayed(finishRunnable, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finishRunnable);
	}
}
