package com.xy.aliguli.app.activity;

import com.soundcloud.android.crop.Crop;
import com.xy.aliguli.app.dialog.OnItemChosenListener;

/**
 * Avatar source dialog: choice 0 and 1 each call Crop; other indices do nothing.
 */
class AvatarSourceListener implements OnItemChosenListener {

	final OldInfoActivity activity;

	AvatarSourceListener(OldInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemChosen(int which, String text) {
		switch (which) {
		case 0:
			Crop.pickImage(activity);
			break;
		case 1:
			// Only this choice passes headerPath.
			Crop.takePhoto(activity, activity.headerPath);
			break;

		default:
			break;
		}
	}
}
