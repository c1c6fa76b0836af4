package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.view.pulltorefresh.library.OnRefreshCompleteListener;

/**
 * Refresh-complete callback for the position list. It takes no action.
 */
class PositionListLastItemListener implements OnRefreshCompleteListener {
	final ShowPositionListActivity activity;

	PositionListLastItemListener(ShowPositionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefreshComplete() {
	}
}
