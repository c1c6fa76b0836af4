/*
 * Opens a single-choice dialog titled electronic_fence_range that lists the ef_menu items. The
 * chosen position is handled by a FenceRangeSelectListener, which reaches the activity through
 * this listener.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.dialog.DialogUtils;

class FenceRangeClickListener implements View.OnClickListener {
	
	final ElectronicFenceActivity activity;
	
	FenceRangeClickListener(ElectronicFenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String[] items = activity.getResources().getStringArray(R.array.ef_menu);
		DialogUtils.showRadioDialog(activity, activity.getString(R.string.electronic_fence_range), items,
				new FenceRangeSelectListener(this), 
				false, 
				null);
	}

}
