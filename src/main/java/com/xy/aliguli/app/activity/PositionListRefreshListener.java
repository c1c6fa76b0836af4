/*
 * A pull-to-refresh on the position list calls the activity's uploadLog, whatever the refresh
 * event holds.
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.view.pulltorefresh.library.OnRefreshListener;
import com.xy.aliguli.app.view.pulltorefresh.library.RefreshEvent;

class PositionListRefreshListener implements OnRefreshListener {
	final ShowPositionListActivity activity;

	PositionListRefreshListener(ShowPositionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(RefreshEvent event) {
		activity.uploadLog();
	}
}
