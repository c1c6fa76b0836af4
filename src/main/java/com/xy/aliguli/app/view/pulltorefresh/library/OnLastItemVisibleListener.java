/*
 * Called each time the list's last row comes back into view.
 */
package com.xy.aliguli.app.view.pulltorefresh.library;

/**
 * Told by a {@link PullToRefreshListView} when its last item comes into view.
 */
public interface OnLastItemVisibleListener {

	void onLastItemVisible();
}
