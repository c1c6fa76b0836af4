/*
 * Closes the dialog and sets downloadCancelled, so LoginHandler skips the install or the error
 * toast when the download later finishes or fails.
 */
package com.xy.aliguli.app.activity;

import android.content.DialogInterface;

class LoginDialogClickListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;
	
	LoginDialogClickListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
		activity.downloadCancelled = true;
	}
}
