/*
 * Relays download events to the fragment's static handler. Progress is stored in downloadProgress
 * before message 1 is sent, finish sends message 2, and errors are only logged.
 */
package com.xy.aliguli.app.activity.callbacks;

import android.os.Bundle;
import android.os.Message;

import com.xy.aliguli.app.download.ProgressListener;

class DownloadProgressListener implements ProgressListener {
    final HomeFragment fragment;

    DownloadProgressListener(HomeFragment homefragment) {
    fragment = homefragment;
    }

	@Override
	public void onProgress(int progress) {
		System.out.println("progress="+progress);
		fragment.downloadProgress=progress;
		HomeFragment.handler.sendEmptyMessage(1);
	}
	
	@Override
	public void onFinish(String succMsg) {
		Message msg = new Message();
		msg.what = 2;
		Bundle b = new Bundle();// 存放数据
		// The name is the text after the last "/", so "x/y/app.apk" gives "app.apk". With no "/",
		// lastIndexOf returns -1 and the whole URL is used.
		b.putString("name", fragment.apkUrl.substring(fragment.apkUrl.lastIndexOf("/")+1));

		msg.setData(b);
		HomeFragment.handler.sendMessage(msg);
	}
	
	@Override
	public void onError(int errorCode) {
		System.out.println("errorCode="+errorCode);
	}
}
