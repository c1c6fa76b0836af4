/*
 * Wheel scroll listener whose start and finish callbacks both do nothing, so attaching it gives
 * scrolling no side effects; the stored activity is never read.
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.view.wheel.OnWheelScrollListener;
import com.xy.aliguli.app.view.wheel.WheelView;

class DatetimeWheelNoopListener implements OnWheelScrollListener {
	
	final SetSysDatetimeActivity activity;
	
	DatetimeWheelNoopListener(SetSysDatetimeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
	}
}
