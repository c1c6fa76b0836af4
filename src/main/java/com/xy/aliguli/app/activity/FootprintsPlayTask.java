package com.xy.aliguli.app.activity;

import java.util.TimerTask;

class FootprintsPlayTask extends TimerTask {
	
	final ShowFootprintsMapActivity activity;
	
	FootprintsPlayTask(ShowFootprintsMapActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Shows one point per run. After the last, sends MSG_PLAY_STOPPED, parks the index on the last point
		// and stops.
		if (activity.currentIndex < activity.points.size()) {
			activity.showMarker(activity.points.get(activity.currentIndex++));
		} else {
			activity.handler.sendEmptyMessage(activity.MSG_PLAY_STOPPED);
			activity.currentIndex = activity.points.size() - 1;
			activity.playing = false;
			cancel();
		}
	}
}
