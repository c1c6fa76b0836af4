/*
 * When the year or month wheel stops, refits the day wheel to the chosen month and marks the
 * details as edited.
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.view.wheel.NumericWheelAdapter;
import com.xy.aliguli.app.view.wheel.OnWheelScrollListener;
import com.xy.aliguli.app.view.wheel.WheelView;

class PersonInfoYearMonthListener implements OnWheelScrollListener {
	final PersonInfoActivity activity;

	PersonInfoYearMonthListener(PersonInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Year index 0 stands for activity.minYear and month index 0 for month 1. With minYear
		// 1930, indices 70 and 1 give daysInMonth(2000, 2), and the days run from 1 up to that
		// result.
		activity.dayWheel.setAdapter(new NumericWheelAdapter(1, activity.daysInMonth(activity.yearWheel.getCurrentItem() + activity.minYear, activity.monthWheel .getCurrentItem() + 1), "%02d"));
		activity.dayWheel.setCurrentItem(activity.dayWheel.getCurrentItem());
		activity.infoChanged = true;
	}
}
