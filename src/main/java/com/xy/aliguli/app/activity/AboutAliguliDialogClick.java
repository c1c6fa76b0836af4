package com.xy.aliguli.app.activity;

import android.content.DialogInterface;

class AboutAliguliDialogClick implements
		DialogInterface.OnClickListener {
	
	final AboutAliguliActivity activity;
	
	AboutAliguliDialogClick(AboutAliguliActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancelling closes the dialog and sets downloadCancelled, so the finished download is not
		// installed; the next update check starts a download of its own.
		dialog.dismiss();
		activity.downloadCancelled = true;
	}

}
