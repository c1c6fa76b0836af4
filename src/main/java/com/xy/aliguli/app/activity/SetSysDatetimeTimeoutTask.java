package com.xy.aliguli.app.activity;

import android.os.Looper;

import java.util.TimerTask;

class SetSysDatetimeTimeoutTask extends TimerTask {
	final SetSysDatetimeActivity activity;
	SetSysDatetimeTimeoutTask(SetSysDatetimeActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Counts runs. At 60 the timer stops and message 100 goes to the handler, from a thread
		// given its own looper, which is quit so loop() returns and the thread ends.
		activity.elapsed++;
		if (activity.elapsed >= 60) {
			if (activity.timer != null)
				activity.timer.cancel();
			Looper.prepare();
			activity.handler.sendEmptyMessage(100);
			Looper.myLooper().quit();
			Looper.loop();
		}	
	}
}
