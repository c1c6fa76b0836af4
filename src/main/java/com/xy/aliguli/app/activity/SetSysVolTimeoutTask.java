package com.xy.aliguli.app.activity;

import java.util.TimerTask;

class SetSysVolTimeoutTask extends TimerTask {
	final SetSysVolActivity activity;
	SetSysVolTimeoutTask(SetSysVolActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Counts runs. At 60 the timer stops and message 100 goes to the handler, which runs it on
		// the main thread.
		activity.elapsed++;
		if (activity.elapsed >= 60) {
			if (activity.timer != null)
				activity.timer.cancel();
			activity.handler.sendEmptyMessage(100);
		}	
	}
}
