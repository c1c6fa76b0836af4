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
		// Confirming closes the dialog and sets isDownloading; nothing is started here.
		dialog.dismiss();
		activity.isDownloading = true;
	}

}
