package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.db.PositionDao;

/**
 * Looks up the saved address of the shown position off the UI thread, then asks the activity
 * (message 101) to add a marker titled with it.
 */
class MarkerNotifier implements Runnable {
	final GoogleMapActivity activity;

	MarkerNotifier(GoogleMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.markerTitle = PositionDao.getInstance(activity).findAddress(activity.positionInfo);
		activity.handler.sendEmptyMessage(101);
	}
}
