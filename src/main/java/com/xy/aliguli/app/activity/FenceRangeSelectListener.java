package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.dialog.OnItemChosenListener;

/**
 * With four items, positions 0-2 give fenceRange 1-3 and position 3 gives 10. The position itself
 * is saved under the device's IMEI.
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
		clickListener.activity.settings.putInt2(clickListener.activity.app.getOldInfo().getImei() + "_fence_range", position);
		clickListener.activity.rangeText.setText(clickListener.activity.rangeItems[position]);
	}

}
