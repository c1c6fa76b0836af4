/*
 * Turns download callbacks into messages on LoginActivity.callbackHandler. Message 1 is sent after
 * storing the percentage in downloadProgress, 2 carries the file name on finish, and 3 reports an
 * error.
 */
package com.xy.aliguli.app.activity;

import android.os.Bundle;
import android.os.Message;

import com.xy.aliguli.app.download.ProgressListener;

class LoginDownloadListener implements ProgressListener {
	final LoginActivity activity;
	
	LoginDownloadListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgress(int progress) {
		System.out.println("progress=" + progress);
		activity.downloadProgress = progress;
		activity.callbackHandler.sendEmptyMessage(1);
	}

	@Override
	public void onFinish(String file) {
		Message message = new Message();
		message.what = 2;
		Bundle bundle = new Bundle();
		// The name is the URL text after the last slash, e.g. ".../files/app.apk" gives "app.apk",
		// and LoginHandler passes it to installApk.
		bundle.putString("name", activity.downloadUrl.substring(activity.downloadUrl.lastIndexOf("/") + 1));
		message.setData(bundle);
		activity.callbackHandler.sendMessage(message);
	}

	@Override
	public void onError(int errorCode) {
		System.out.println("errorCode=" + errorCode);
		activity.callbackHandler.sendEmptyMessage(3);
	}
}
