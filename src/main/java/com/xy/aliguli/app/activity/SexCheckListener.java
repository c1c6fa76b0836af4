/*
 * Records the checked sex on OldInfoActivity, "0" for radioButton1 and "1" otherwise, and sets
 * infoChanged. Nothing changes while userInfo is still null.
 */
package com.xy.aliguli.app.activity;

import android.widget.RadioGroup;

import com.xy.aliguli.app.R;

class SexCheckListener implements RadioGroup.OnCheckedChangeListener {

	final OldInfoActivity activity;

	SexCheckListener(OldInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (activity.userInfo != null) {
			//信息已编辑
			activity.infoChanged = true;
			if (group.getCheckedRadioButtonId() == R.id.radioButton1) {
				activity.sex = "0";
			} else {
				activity.sex = "1";
			}
		}
	}
}
