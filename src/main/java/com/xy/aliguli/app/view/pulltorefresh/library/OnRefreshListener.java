/*
 * Called synchronously from the touch release that starts a refresh.
 */
package com.xy.aliguli.app.view.pulltorefresh.library;

/**
 * Told when the user pulls a {@link PullToRefreshListView} far enough down to refresh it.
 */
public interface OnRefreshListener {

	void onRefresh(RefreshEvent event);
}
