/*
 * Reacts to the choice in the upgrade prompt built by VersionCheckResponseHandler. The first item
 * (index 0) opens LoginActivity's update dialog, and any other choice does nothing.
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.dialog.OnItemChosenListener;

class UpgradeOptionCallback implements OnItemChosenListener {
	final VersionCheckResponseHandler owner;
	
	UpgradeOptionCallback(VersionCheckResponseHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemChosen(int which, String chosenItem) {
		switch (which) {
		// 确定
		case 0:
			owner.activity.showUpdateDialog();
			break;
		}
	}
}
