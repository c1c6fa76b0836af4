/*
 * Reacts to the electronic-fence switch. It is also called directly with a null button after a new
 * range is chosen, since buttonView is never read. It saves the on/off flag under the watch's
 * IMEI. It then starts LocationService with the init action, carrying the IMEI, username, watch
 * nickname, flag, saved range index and last position. When on, it shows the range row and label
 * and sets app.fenceRange from the index. When off, it hides the row.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.xy.aliguli.app.service.LocationService;

class FenceSwitchListener implements CompoundButton.OnCheckedChangeListener {
	
	final ElectronicFenceActivity activity;
	
	FenceSwitchListener(ElectronicFenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// With no watch selected, nothing is saved or sent, because every later step reads that
		// watch's IMEI.
		if (activity.app.getOldInfo() == null) {
			return;
		}
		activity.settings.putBoolean(activity.app.getOldInfo().getImei() + "_electronic_fence", isChecked);
		Intent locationIntent = new Intent(activity, LocationService.class);
		// 然后在需要判断开启定位服务或关闭定位服务判断 
		int rangeIndex = activity.settings.getIntWithDefault(activity.app.getOldInfo().getImei() + "_fence_range", 0);
		locationIntent.setAction("com.aliguli.LOCATION_ACTION_INIT");
		locationIntent.putExtra("imei", activity.app.getOldInfo().getImei());
		locationIntent.putExtra("username", activity.app.getPersonInfo().getUsername(activity.app));
		locationIntent.putExtra("oldName", activity.app.getOldInfo().getNickname());
		locationIntent.putExtra("isOpen", isChecked);
		locationIntent.putExtra("range", rangeIndex);
		// the watch's last position, which the home screen opened this screen with
		locationIntent.putExtra("positionInfo", activity.getIntent().getSerializableExtra("positionInfo"));
		activity.startService(locationIntent);
		if (isChecked) {
			activity.fenceLayout.setVisibility(View.VISIBLE);
			activity.rangeText.setText(activity.rangeItems[rangeIndex]);
			// the last range item maps to 10, every other item to its position + 1
			if (rangeIndex == activity.rangeItems.length - 1) {
				activity.app.fenceRange = 10;
			} else {
				activity.app.fenceRange = rangeIndex + 1;
			}
		} else {
			activity.fenceLayout.setVisibility(View.GONE);
		}
	}

}
