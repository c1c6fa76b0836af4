package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.dialog.OnItemChosenListener;

/**
 * With ef_menu's six items, positions 0-4 give fenceRange 1-5 and position 5 (the last) gives 10, as
 * LocationService and BaseApplication map the saved index. The position itself is saved under the
 * device's IMEI and sent on to the running LocationService.
 */
class FenceRangeSelectListener implements OnItemChosenListener {
	
	final FenceRangeClickListener clickListener;
	
	FenceRangeSelectListener(FenceRangeClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onItemChosen(int position, String value) {
		if (position == clickListener.activity.rangeItems.length - 1) {
			clickListener.activity.app.fenceRange = 10;
		} else {
			clickListener.activity.app.fenceRange = position + 1;
		}
		clickListener.activity.settings.putInt(clickListener.activity.app.getOldInfo().getImei() + "_fence_range", position);
		clickListener.activity.rangeText.setText(clickListener.activity.rangeItems[position]);
		// the range row shows only while the fence is on: send the service the new range
		new FenceSwitchListener(clickListener.activity).onCheckedChanged(null, true);
	}

}
