/*
 * Makes the tapped device grid item the current device and returns to the caller.
 */
package com.xy.aliguli.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.entity.OldInfoEntity;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
	final DeviceListActivity activity;

	DeviceItemClickListener(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OldInfoEntity oldInfoEntity = (OldInfoEntity) activity.deviceGrid
				.getItemAtPosition(position);
		// The tapped entity is set on the app, and switchDevice receives its IMEI, before the
		// screen closes.
		activity.app.setOldInfo(oldInfoEntity);
		activity.switchDevice(oldInfoEntity.getImei());
		ImageView newMsg = (ImageView) view.findViewById(R.id.new_msg);
		Intent resultIntent = new Intent();
		// The visibility value of the row's new_msg icon, a View constant such as VISIBLE or GONE,
		// is returned under "new_msg" with RESULT_OK.
		resultIntent.putExtra("new_msg", newMsg.getVisibility());
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
	}
}
