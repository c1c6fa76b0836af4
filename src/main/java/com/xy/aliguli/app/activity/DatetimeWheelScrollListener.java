package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.view.wheel.NumericWheelAdapter;
import com.xy.aliguli.app.view.wheel.OnWheelScrollListener;
import com.xy.aliguli.app.view.wheel.WheelView;

class DatetimeWheelScrollListener implements OnWheelScrollListener {

	final SetSysDatetimeActivity activity;
	
	DatetimeWheelScrollListener(SetSysDatetimeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Wheel indexes are offsets: year index 0 is minYear and month index 0 is month 1.
		int year = activity.yearWheel.getCurrentItem() + activity.minYear;
		int month = activity.monthWheel.getCurrentItem() + 1;
		// The day wheel is rebuilt as 1..getDaysInMonth with two-digit labels, keeping the current
		// index.
		activity.dayWheel.setAdapter(new NumericWheelAdapter(1, activity.getDaysInMonth(year,
				month), "%02d"));
		activity.dayWheel.setCurrentItem(activity.dayWheel.getCurrentItem());
		// formatDateTime must return two comma-separated parts: the stored date string first, the
		// displayed text second.
		String[] datetime = activity.formatDateTime(
				(activity.yearWheel.getCurrentItem() + activity.minYear) + "",
				(activity.monthWheel.getCurrentItem() + 1) + "",
				(activity.dayWheel.getCurrentItem() + 1) + "",
				activity.hourWheel.getCurrentItem() + "",
				activity.minuteWheel.getCurrentItem() + "").split(",");
		activity.dateString = datetime[0];
		activity.dateTimeView.setText(datetime[1]);
	}

}
