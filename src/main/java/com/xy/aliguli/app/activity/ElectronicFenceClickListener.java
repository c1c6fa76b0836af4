/*
 * On a click in the fence dialog, stores false in MainActivity's preferences under the current
 * device's IMEI followed by "_electronic_fence".
 */
package com.xy.aliguli.app.activity;

import android.view.View;

class ElectronicFenceClickListener implements View.OnClickListener {
	final ElectronicFenceReceiver owner;

	ElectronicFenceClickListener(ElectronicFenceReceiver owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.activity.preferences.putBoolean(owner.activity.app.getOldInfo().getImei() + "_electronic_fence", false);
	}
}
