package com.xy.aliguli.app.activity;

/**
 * Posts activity.progressUpdater again every 100 ms until that callback is removed from uiHandler.
 */
class RemindOnceProgressUpdater implements Runnable {

	final RemindOnceActivity activity;

	RemindOnceProgressUpdater(RemindOnceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.audioRecorder != null) {
			activity.progressBar.setProgress(activity.audioRecorder.getCurrentPosition());
		}
		activity.uiHandler.postDelayed(activity.progressUpdater, 100);
	}
}
