package com.xy.aliguli.app.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the profile as edited when the watch number changes.
 */
class PhoneWatcher implements TextWatcher {

	final OldInfoActivity activity;

	PhoneWatcher(OldInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (activity.userInfo != null) {
			activity.infoChanged = true;
		}
	}
}
