/*
 * On click, opens the system-contact picker with noMax set, and its result comes back to the
 * activity's onActivityResult under the activity's requestCode.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;
import android.view.View;

class InviteClickListener implements View.OnClickListener {

	final InviteFriendActivity activity;

	InviteClickListener(InviteFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, SelectSystemContactsActivity.class);
		intent.putExtra("noMax", true);
		activity.startActivityForResult(intent, activity.requestCode);
	}
}
