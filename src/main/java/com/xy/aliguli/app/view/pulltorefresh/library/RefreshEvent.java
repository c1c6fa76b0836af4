package com.xy.aliguli.app.view.pulltorefresh.library;

/**
 * What a {@link PullToRefreshListView} hands to {@link OnRefreshListener#onRefresh} when a pull
 * starts a refresh. It carries nothing more.
 */
public class RefreshEvent {
}
