/*
 * Applies the download messages posted by LoginDownloadListener. Message 1 updates the progress
 * bar and percent label, 2 closes the update dialog and installs the named APK, and 3 closes the
 * dialog and shows a failure toast.
 */
package com.xy.aliguli.app.activity;

import android.os.Handler;
import android.os.Message;

import com.xy.aliguli.app.R;

class LoginHandler extends Handler {
	final LoginActivity activity;
	
	LoginHandler(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.progressBar.setProgress(activity.downloadProgress);
			activity.progressText.setText(activity.downloadProgress + "%");
			break;
		case 2:
			if (activity.updateDialog != null) activity.updateDialog.dismiss();
			// After a cancel the dialog is still closed, but no install starts.
			if (!activity.downloadCancelled) {
				String fileName = msg.getData().getString("name");
				activity.installApk(fileName);
			}
			break;
		case 3: // the download failed
			if (activity.updateDialog != null) activity.updateDialog.dismiss();
			if (!activity.downloadCancelled) {
				activity.showToastResId(R.string.app_update_failure);
			}
			break;
		}
	}
}
