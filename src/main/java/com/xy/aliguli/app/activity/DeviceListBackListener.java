/*
 * Closes DeviceListActivity when its back view is clicked.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

class DeviceListBackListener implements View.OnClickListener {
	final DeviceListActivity activity;

	DeviceListBackListener(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
