/*
 * When the year or month wheel stops, rebuilds the day wheel's range for the chosen month and
 * marks the details as edited.
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.view.wheel.NumericWheelAdapter;
import com.xy.aliguli.app.view.wheel.OnWheelScrollListener;
import com.xy.aliguli.app.view.wheel.WheelView;

class OldInfoWheelListener implements OnWheelScrollListener {
	final OldInfoActivity activity;

	OldInfoWheelListener(OldInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// The year index is offset by 1935 and the month index by 1, so indices 65 and 1 pass
		// (2000, 2) to daysInMonth. The days then run from 1 up to its result, shown as "%02d".
		activity.dayWheel.setAdapter(new NumericWheelAdapter(1, activity
				.daysInMonth(activity.yearWheel.getCurrentItem()
						+ 1935, activity.monthWheel
						.getCurrentItem() + 1), "%02d"));
		activity.dayWheel.setCurrentItem(activity.dayWheel.getCurrentItem());
		activity.infoChanged = true;
	}

}
