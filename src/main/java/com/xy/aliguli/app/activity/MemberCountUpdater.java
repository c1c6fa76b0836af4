/*
 * Runnable that writes the member count into the title of TransferAdminActivity when isMember is
 * set. For example, three adapter rows give the member string followed by "(3)".
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.R;

class MemberCountUpdater implements Runnable {
	final TransferAdminActivity activity;

	MemberCountUpdater(TransferAdminActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isMember) {
			activity.titleView.setText(activity.getString(R.string.member)
					+ "(" + activity.adapter.getCount() + ")");
		}
	}
}
