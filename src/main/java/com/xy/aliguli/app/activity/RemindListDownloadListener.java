/*
 * Receives download progress, finish and error callbacks for the remind list screen and only
 * prints each value to standard output; it changes no state and never touches the activity it
 * holds.
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.download.ProgressListener;

/**
 * 描述：下载进度监听对象
 */
class RemindListDownloadListener implements ProgressListener {

	final RemindListActivity activity;

	RemindListDownloadListener(RemindListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgress(int progress) {
		System.out.println("progress=" + progress);
	}

	/**
	 * 在相应的下载任务执行完成的时候被调用
	 */
	@Override
	public void onFinish(String filepath) {
		System.out.println("filePath=" + filepath);
	}

	/**
	 * 在下载过程中出现异常的时候被调用
	 */
	@Override
	public void onError(int errorcode) {
		System.out.println("errorCode=" + errorcode);
	}
}
