/*
 * Marks the details as edited and sets sex: "0" when rbtn_sex_man is checked, and "1" for any
 * other state, including no button checked.
 */
package com.xy.aliguli.app.activity;

import android.widget.RadioGroup;

import com.xy.aliguli.app.R;

class PersonInfoSexListener implements RadioGroup.OnCheckedChangeListener {
	final PersonInfoActivity activity;

	PersonInfoSexListener(PersonInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		activity.infoChanged = true;
		if (group.getCheckedRadioButtonId() == R.id.rbtn_sex_man) {
			activity.sex = "0";
		} else {
			activity.sex = "1";
		}
	}
}
