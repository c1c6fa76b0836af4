package com.xy.aliguli.app.activity;

import android.view.View;

class ElectronicFenceClickListener implements View.OnClickListener {
	final ElectronicFenceReceiver owner;

	ElectronicFenceClickListener(ElectronicFenceReceiver owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.activity.preferences.putBoolean(new StringBuilder().append(owner.activity.app.getOldInfo().getImei()).append("_electronic_fence").toString(), false);
	}
}
