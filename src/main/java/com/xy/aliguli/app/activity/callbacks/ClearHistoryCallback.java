/*
 * Handles the clear-history menu choice. Position 0 deletes the selected watch's stored messages
 * by IMEI and empties the on-screen list; other positions, or no watch selected, do nothing.
 */
package com.xy.aliguli.app.activity.callbacks;

import com.xy.aliguli.app.dialog.OnItemChosenListener;

class ClearHistoryCallback implements OnItemChosenListener {
	
	final OralMessageFragment fragment;
	
	ClearHistoryCallback(OralMessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemChosen(int position, String value) {
		switch(position) {
		case 0:
			if (fragment.app.getOldInfo() != null) {
				fragment.messageStore.deleteByGroup(fragment.app.getOldInfo().getImei());
				fragment.messages.clear();
				fragment.adapter.notifyDataSetChanged();
			}
			break;
		}
	}

}
