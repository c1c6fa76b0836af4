/*
 * Dismisses volumeDialog only when it exists and is showing, so a null or hidden dialog is left
 * alone; which is ignored.
 */
package com.xy.aliguli.app.activity;

import android.content.DialogInterface;

class SetSysVolDismissClick implements DialogInterface.OnClickListener {
	final SetSysVolActivity activity;
	
	SetSysVolDismissClick(SetSysVolActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (activity.volumeDialog != null && activity.volumeDialog.isShowing()) {
			activity.volumeDialog.dismiss();
		}
	}
}
