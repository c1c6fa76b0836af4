/*
 * Holds the header label built by PullToRefreshListView, so outside code can set its text without
 * reaching the header.
 */
package com.xy.aliguli.app.view.pulltorefresh.library;

import android.widget.TextView;

/**
 * Sets the text under the spinner of a {@link PullToRefreshListView}'s header row.
 */
public class LoadingLayoutProxy {
	final TextView labelView;

	LoadingLayoutProxy(TextView labelView) {
		this.labelView = labelView;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		labelView.setText(label);
	}
}
