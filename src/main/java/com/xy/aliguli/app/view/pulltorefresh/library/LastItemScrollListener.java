/*
 * Fires the callback on an edge, from ListView scroll reports. onScroll works out whether the last
 * row is on screen. It calls the view's lastItemListener only when that changes from not visible
 * to visible.
 */
package com.xy.aliguli.app.view.pulltorefresh.library;

import android.widget.AbsListView;

/**
 * Tells the last-item listener of a {@link PullToRefreshListView} each time the last row comes
 * into view.
 */
class LastItemScrollListener implements AbsListView.OnScrollListener {
	final PullToRefreshListView view;
	/**
	 * Visibility at the previous onScroll, so a row that stays visible over many scrolls fires
	 * only once.
	 */
	boolean lastItemVisible;

	LastItemScrollListener(PullToRefreshListView view) {
		this.view = view;
	}

	@Override
	public void onScrollStateChanged(AbsListView list, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Row 0 is the header, so a list with only that row has no last item.
		boolean visible = totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (visible && !lastItemVisible && view.lastItemListener != null) {
			view.lastItemListener.onLastItemVisible();
		}
		lastItemVisible = visible;
	}
}
