/*
 * When a wheel it listens to stops scrolling, rebuilds the day wheel's range for the selected year
 * and month. It then stores the picked date and time in the activity's remindDate and remindTime.
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.view.wheel.NumericWheelAdapter;
import com.xy.aliguli.app.view.wheel.OnWheelScrollListener;
import com.xy.aliguli.app.view.wheel.WheelView;

class RemindOnceDateWheelListener implements OnWheelScrollListener {

	final RemindOnceActivity activity;

	RemindOnceDateWheelListener(RemindOnceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Year index 0 stands for 1935 and month index 0 for January, e.g. indices 89 and 1 give a
		// day range of 1 to getDaysOfMonth(2024, 2), shown as two digits.
		activity.dayWheel.setAdapter(new NumericWheelAdapter(1, activity.getDaysOfMonth(
				activity.yearWheel.getCurrentItem() + 1935,
				activity.monthWheel.getCurrentItem() + 1),"%02d"));
		// The day index is set again on the new adapter; day index 0 is day 1.
		activity.dayWheel.setCurrentItem(activity.dayWheel.getCurrentItem());
		activity.dayWheel.setLabel("\u65e5");
		String dateTime = activity.formatDateTime(
				String.valueOf(activity.yearWheel.getCurrentItem()+1935),
				String.valueOf(activity.monthWheel.getCurrentItem()+1),
				String.valueOf(activity.dayWheel.getCurrentItem()+1),
				String.valueOf(activity.hourWheel.getCurrentItem()),
				String.valueOf(activity.minuteWheel.getCurrentItem())
				);
		// The text before the first comma becomes remindDate and the next part remindTime, so
		// formatDateTime's result must contain a comma.
		String[] times = dateTime.split(",");
		activity.remindDate = times[0];
		activity.remindTime = times[1];
	}
}
