/*
 * Reacts to a choice in an option list: position 0 opens the update dialog on the owner's
 * activity, and every other position is ignored.
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.dialog.OnItemChosenListener;

class AboutUpgradeOptionCallback implements OnItemChosenListener {
	final AboutVersionCheckHandler owner;
	AboutUpgradeOptionCallback(AboutVersionCheckHandler owner) {
		this.owner = owner;
	}
	@Override
	public void onItemChosen(int position, String content) {
		switch (position) {
		case 0:
			owner.activity.showUpdateDialog();
			break;
		default:
			break;
		}
	}
}
