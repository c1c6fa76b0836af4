/*
 * Carries update-download progress and outcomes back to AboutAliguliActivity on the handler's
 * thread, moving the progress bar and percentage text, then on completion or failure closing the
 * update dialog and either installing the file named in the message data or showing a failure
 * toast.
 */
package com.xy.aliguli.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.xy.aliguli.app.R;

class AboutAliguliHandler extends Handler {

	final AboutAliguliActivity activity;

	AboutAliguliHandler(AboutAliguliActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.progressBar.setProgress(activity.downloadProgress);
			activity.updateProgressText.setText(activity.downloadProgress + "%");
			break;
		case 2:
			if (activity.updateDialog != null) {
				activity.updateDialog.dismiss();
			}
			// A cancelled download still closes the dialog but skips the install.
			if (!activity.downloadCancelled) {
				Bundle data = msg.getData();
				String fileName = data.getString("name");
				activity.installApk(fileName);
			}
			break;
		case 3: // the download failed
			if (activity.updateDialog != null) {
				activity.updateDialog.dismiss();
			}
			if (!activity.downloadCancelled) {
				activity.showToastResId(R.string.app_update_failure);
			}
			break;
		default:
			break;
		}
	}
}
