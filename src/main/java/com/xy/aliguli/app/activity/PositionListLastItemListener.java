package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.view.pulltorefresh.library.OnLastItemVisibleListener;

/**
 * Last-item callback for the position list. It takes no action.
 */
class PositionListLastItemListener implements OnLastItemVisibleListener {
	final ShowPositionListActivity activity;

	PositionListLastItemListener(ShowPositionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
	}
}
