/*
 * On any broadcast it receives, sets the fragment's hasNewVersion flag and makes newVersionImage
 * visible only when that view is not null, so the flag alone records the news otherwise.
 */
package com.xy.aliguli.app.activity.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class SettingVersionReceiver extends BroadcastReceiver {
	final SettingFragment fragment;

	SettingVersionReceiver(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.hasNewVersion = true;
		if (fragment.newVersionImage != null) {
			fragment.newVersionImage.setVisibility(View.VISIBLE);
		}
	}
}
