/*
 * Sends the tapped position record back to whatever started ShowPositionListActivity.
 */
package com.xy.aliguli.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.xy.aliguli.app.entity.PositionInfo;

class PositionItemClickListener implements AdapterView.OnItemClickListener {
	final ShowPositionListActivity activity;

	PositionItemClickListener(ShowPositionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position is lowered by one before the adapter lookup, so row 1 reads adapter
		// item 0. The PositionInfo goes back under "positionInfo" with RESULT_OK.
		PositionInfo positionInfo = (PositionInfo) activity.adapter.getItem(position - 1);
		Intent resultIntent = new Intent();
		resultIntent.putExtra("positionInfo", positionInfo);
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
	}
}
