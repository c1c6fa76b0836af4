/*
 * Toggles the single selected admin in the list of TransferAdminActivity.
 */
package com.xy.aliguli.app.activity;

import android.view.View;
import android.widget.AdapterView;

import com.xy.aliguli.app.entity.SetAdminEntity;

class AdminItemClickListener implements AdapterView.OnItemClickListener {
	final TransferAdminActivity activity;

	AdminItemClickListener(TransferAdminActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicking a different row selects it and stores its entity in selectedAdmin. Clicking the
		// selected row again clears both, and -1 means no selection. For example, tapping row 2
		// twice ends with selectedAdmin null.
		if (activity.adapter.getSelectedPosition() != position) {
			if (activity.adapter != null && activity.adapter.getCount() > position) {
				activity.selectedAdmin = (SetAdminEntity) activity.adapter
						.getItem(position);
				activity.adapter.setSelectedPosition(position);
			}
		} else {
			activity.selectedAdmin = null;
			activity.adapter.setSelectedPosition(-1);
		}
		// The adapter is notified in both cases so that the rows reflect the new selected
		// position.
		activity.adapter.notifyDataSetChanged();
	}
}
