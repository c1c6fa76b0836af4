/*
 * Handles reply broadcasts for a submitted reminder by reading the "message" extra. An "alarm"
 * reply hides loading, then finishes with success on "ACK=200", or shows failure and unregisters
 * the receiver otherwise. "heartbeat" replies are counted, and too many end the wait as a failure.
 * Any exception, including missing extras, is caught and printed.
 */
package com.xy.aliguli.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.StringUtils;

class RemindReplyReceiver extends BroadcastReceiver {
	
	final RemindRepeatActivity activity;
	
	RemindReplyReceiver(RemindRepeatActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle bundle = intent.getExtras();
			String message = bundle.getString("message");
			if (!StringUtils.isNullOrEmpty(message)) {
				if (message.startsWith("alarm")) {
					// 设置闹钟回复
					activity.dismissLoading();
					if (message.contains("ACK=200")) {
						activity
								.showToastResId(R.string.set_success);
						activity.finish();
					} else {
						activity
								.showToastResId(R.string.set_failure);
						try {
							// unregisterReceiver throws IllegalArgumentException for a receiver
							// that is not registered, hence the try.
							if (activity.replyReceiver != null) {
								activity.unregisterReceiver(activity.replyReceiver);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (message.startsWith("heartbeat")) {
					// 心跳回复累计超过两次则视为设置失败
					if (activity.heartbeatCount > 1) {
						activity.dismissLoading();
						try {
							if (activity.replyReceiver != null) {
								activity.unregisterReceiver(activity.replyReceiver);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						activity
								.showToastResId(R.string.set_failure);
						// 这里清空计数器
						activity.heartbeatCount = 0;
					}

					activity.heartbeatCount++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
