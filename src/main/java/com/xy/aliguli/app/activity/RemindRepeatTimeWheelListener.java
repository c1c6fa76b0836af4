/*
 * When a wheel it listens to stops scrolling, stores the hour and minute wheel indices in
 * remindTime as hour:minute without padding, e.g. indices 8 and 5 give "8:5".
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.view.wheel.OnWheelScrollListener;
import com.xy.aliguli.app.view.wheel.WheelView;

class RemindRepeatTimeWheelListener implements OnWheelScrollListener {
	final RemindRepeatActivity activity;
	RemindRepeatTimeWheelListener(RemindRepeatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		activity.remindTime = activity.hourWheel.getCurrentItem() + ":" + activity.minuteWheel.getCurrentItem();
	}
}
