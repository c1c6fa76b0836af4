/*
 * Runs on the timer's thread and passes each tick to messageHandler as message 1001, so the
 * recording time check runs on the handler's thread.
 */
package com.xy.aliguli.app.activity;

import android.os.Message;

import java.util.TimerTask;

class RemindOnceTimerTask extends TimerTask {

	final RemindOnceActivity activity;

	RemindOnceTimerTask(RemindOnceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 控制录音时间
		Message msg = activity.messageHandler.obtainMessage();
		msg.what = 1001;
		activity.messageHandler.sendMessage(msg);
	}
}
