/*
 * When a wheel it listens to stops scrolling, recomputes the reminder date and time from all five
 * wheels through formatDateTime and stores them in remindDate and remindTime. Unlike the date
 * listener, it leaves the day wheel's range unchanged.
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.view.wheel.OnWheelScrollListener;
import com.xy.aliguli.app.view.wheel.WheelView;

class RemindOnceTimeWheelListener implements OnWheelScrollListener{
	final RemindOnceActivity activity;
	RemindOnceTimeWheelListener(RemindOnceActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onScrollingStarted(WheelView wheel) {
		
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		String dateTime = activity.formatDateTime(
				String.valueOf(activity.yearWheel.getCurrentItem()+1935),
				String.valueOf(activity.monthWheel.getCurrentItem()+1),
				String.valueOf(activity.dayWheel.getCurrentItem()+1),
				String.valueOf(activity.hourWheel.getCurrentItem()),
				String.valueOf(activity.minuteWheel.getCurrentItem())
				);
		String[] times = dateTime.split(",");
		activity.remindDate = times[0];
		activity.remindTime = times[1];
	}
}
