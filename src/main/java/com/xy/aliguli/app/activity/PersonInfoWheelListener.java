/*
 * Sets infoChanged on PersonInfoActivity each time a wheel it listens to stops scrolling. The
 * start of a scroll is ignored.
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.view.wheel.OnWheelScrollListener;
import com.xy.aliguli.app.view.wheel.WheelView;

class PersonInfoWheelListener implements OnWheelScrollListener {
	final PersonInfoActivity activity;

	PersonInfoWheelListener(PersonInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		activity.infoChanged = true;
	}
}
