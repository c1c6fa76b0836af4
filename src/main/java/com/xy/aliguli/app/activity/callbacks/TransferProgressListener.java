/*
 * Progress listener for an OralMessageFragment transfer. It only prints the progress, the finished
 * file path or the error code to standard output, and changes no state.
 */
package com.xy.aliguli.app.activity.callbacks;

import com.xy.aliguli.app.download.ProgressListener;

class TransferProgressListener implements ProgressListener {
	
	final OralMessageFragment fragment;
	
	TransferProgressListener(OralMessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgress(int progress) {
		System.out.println("progress=" + progress);
	}

	@Override
	public void onFinish(String filePath) {
		System.out.println("filePath=" + filePath);
	}

	@Override
	public void onError(int errorCode) {
		System.out.println("errorCode=" + errorCode);
	}

}
