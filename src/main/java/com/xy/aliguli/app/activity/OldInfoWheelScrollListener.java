/*
 * Sets infoChanged on OldInfoActivity whenever a wheel it listens to stops scrolling. The start of
 * a scroll is ignored.
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.view.wheel.OnWheelScrollListener;
import com.xy.aliguli.app.view.wheel.WheelView;

class OldInfoWheelScrollListener implements OnWheelScrollListener {
	final OldInfoActivity activity;

	OldInfoWheelScrollListener(OldInfoActivity activity) {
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
