package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.view.pulltorefresh.library.OnRefreshCompleteListener;

/**
 * Refresh-complete callback for the position list. It takes no action.
 */
class PositionListIdleListener implements OnRefreshCompleteListener {
	final ShowPositionListActivity activity;

	PositionListIdleListener(ShowPositionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefreshComplete() {
	}
}
