/*
 * Writes the chosen item's index into volumeView as text, so the first item gives "0" and the
 * third gives "2".
 */
package com.xy.aliguli.app.activity;

import android.content.DialogInterface;

class SetSysVolSelectListener implements DialogInterface.OnClickListener {
	final SetSysVolActivity activity;
	
	SetSysVolSelectListener(SetSysVolActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.volumeView.setText(which + "");
	}
}
