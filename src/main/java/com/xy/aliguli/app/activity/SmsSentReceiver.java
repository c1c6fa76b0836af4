package com.xy.aliguli.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reacts to the result of a sent SMS. RESULT_OK hides InviteFriendActivity's loading view, other
 * result codes leave it as it is, and any exception while handling is caught.
 */
public class SmsSentReceiver extends BroadcastReceiver {
	InviteFriendActivity activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				// 短信发送成功
				System.out.println("SMS_OK");
				activity.dismissLoading();
				break;
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
}
