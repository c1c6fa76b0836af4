package com.xy.aliguli.app.activity;

import android.os.Bundle;
import android.os.Message;

import com.xy.aliguli.app.download.ProgressListener;

class AboutAliguliDownloadListener implements ProgressListener {
	final AboutAliguliActivity activity;

	AboutAliguliDownloadListener(AboutAliguliActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgress(int value) {
		if (activity.downloadListener != this) {
			return; // a cancelled download, still running
		}
		System.out.println("progress=" + value);
		// The progress value is kept in downloadProgress, and message 1 is posted to the activity
		// handler to pick it up.
		activity.downloadProgress = value;
		activity.handler.sendEmptyMessage(1);
	}

	@Override
	public void onFinish(String path) {
		if (activity.downloadListener != this) {
			return;
		}
		Message msg = new Message();
		msg.what = 2;
		Bundle data = new Bundle();
		// Message 2 carries the file name, taken as the text after the last "/" of downloadUrl.
		// For example, ".../app.apk" gives "app.apk".
		data.putString(
				"name",
				activity.downloadUrl.substring(activity.downloadUrl
						.lastIndexOf("/") + 1));
		msg.setData(data);
		activity.handler.sendMessage(msg);
	}

	@Override
	public void onError(int errorCode) {
		System.out.println("errorCode=" + errorCode);
		if (activity.downloadListener == this) {
			activity.handler.sendEmptyMessage(3);
		}
	}
}
