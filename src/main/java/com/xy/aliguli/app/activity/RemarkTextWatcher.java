/*
 * Acts after each text change on OldInfoActivity's edit field, and does nothing while userInfo is
 * null. In remark mode it saves the text in settings under username, "_", IMEI and "_remark". For
 * example, "u1" and "123" give "u1_123_remark".
 */
package com.xy.aliguli.app.activity;

import android.text.Editable;
import android.text.TextWatcher;

class RemarkTextWatcher implements TextWatcher {

	final OldInfoActivity activity;

	RemarkTextWatcher(OldInfoActivity activity) {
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
		// Outside remark mode any text change sets infoChanged, which later triggers
		// uploadInfo.
		if (!activity.remarkMode) {
			if (activity.userInfo != null) {
				//信息已编辑
				activity.infoChanged = true;
			}
		} else {
			if (activity.userInfo != null) {
				activity.settings.putString(activity.username + "_"
						+ activity.userInfo.getImei() + "_remark", s.toString());
			}

		}
	}
}
