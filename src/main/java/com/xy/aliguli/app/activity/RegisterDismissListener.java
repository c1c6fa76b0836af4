/*
 * Dismisses the dialog whichever button was pressed.
 */
package com.xy.aliguli.app.activity;

import android.content.DialogInterface;

class RegisterDismissListener implements DialogInterface.OnClickListener {

	final RegisterActivity activity;

	RegisterDismissListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
