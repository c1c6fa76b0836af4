/*
 * Holds a help row's question and answer views together with the owning adapter; it is kept in the
 * row's tag for reuse.
 */
package com.xy.aliguli.app.adapter;

import android.widget.TextView;

public class UserHelpViewHolder {
	final UserHelpAdapter adapter;
	TextView question;
	TextView answer;

	public UserHelpViewHolder(UserHelpAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
