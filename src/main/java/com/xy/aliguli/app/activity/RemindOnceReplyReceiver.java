/*
 * Listens for IM reply broadcasts after a reminder upload. An "alarm" message closes the loading
 * dialog and then either finishes the screen on ACK=200 or reports failure and unregisters.
 * "heartbeat" messages are counted, and the save is reported as failed once too many arrive with
 * no result. Any exception is printed and swallowed.
 */
package com.xy.aliguli.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.StringUtils;

class RemindOnceReplyReceiver extends BroadcastReceiver {

	final RemindOnceActivity activity;

	RemindOnceReplyReceiver(RemindOnceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String message = intent.getExtras().getString("message");
			if (!StringUtils.isNullOrEmpty(message)&& message.startsWith("alarm")) {// 接收到im服务返回结果
				activity.dismissLoading();
				if (message.contains("ACK=200")) {
					activity.showToastResId(R.string.set_success);
					activity.finish();
				} else {
					activity.showToastResId(R.string.set_failure);
					try {
						if (activity.replyReceiver != null) {
							activity.unregisterReceiver(activity.replyReceiver);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (!StringUtils.isNullOrEmpty(message)&& message.startsWith("heartbeat")) {// 当接收到三次心跳包时仍没有收到设置闹钟的结果，则失败
				// The count is checked before it is incremented, so starting from 0 the third
				// heartbeat fails: 0 becomes 1, then 2, then 2 > 1 triggers failure, resets to 0
				// and ends at 1.
				if (activity.heartbeatCount > 1) {
					activity.dismissLoading();
					try {
						if (activity.replyReceiver != null) {
							activity.unregisterReceiver(activity.replyReceiver);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					activity.showToastResId(R.string.set_failure);
					activity.heartbeatCount = 0;

				}
				activity.heartbeatCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
