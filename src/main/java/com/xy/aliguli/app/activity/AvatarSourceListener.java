package com.xy.aliguli.app.activity;

import com.soundcloud.android.crop.a_2;
import com.xy.aliguli.app.dialog.OnItemChosenListener;

/**
 * Avatar source dialog: choice 0 and 1 each call a_2; other indices do nothing.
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
			a_2.b(activity);
			break;
		case 1:
			// Only this choice passes headerPath.
			a_2.a(activity, activity.headerPath);
			break;

		default:
			break;
		}
	}
}
