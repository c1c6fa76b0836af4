package com.xy.aliguli.app.activity;

import android.os.Looper;

import com.xy.aliguli.app.R;

import java.util.TimerTask;

/**
 * 设置家人号码超时处理
 * @ClassName: SetPhoneBookTimeoutTask 
 */
class SetPhoneBookTimeoutTask extends TimerTask {
	final SetPhoneBookActivity activity;
	
	SetPhoneBookTimeoutTask(SetPhoneBookActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Each run adds one to countdown. At 60 the timer is cancelled, loading hidden and a failure
	 * toast is shown.
	 */
	@Override
	public void run() {
		activity.countdown++;
		if (activity.countdown >= 60) {
			if (activity.timer != null)
				activity.timer.cancel();
			activity.dismissLoading();
			// A looper is prepared so the toast can be shown from the timer thread; it is quit
			// before loop(), so loop() returns and this thread ends.
			Looper.prepare();
			activity.showToastResId(R.string.set_failure);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
