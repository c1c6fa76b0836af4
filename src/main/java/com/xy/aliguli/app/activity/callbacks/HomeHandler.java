package com.xy.aliguli.app.activity.callbacks;

import android.os.Handler;
import android.os.Message;

import com.xy.aliguli.app.R;

class HomeHandler extends Handler {
	final HomeFragment fragment;

	HomeHandler(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			fragment.showProgress(fragment.activity.getString(R.string.app_updating) + " " + fragment.downloadProgress + "%");
			break;
		case 2:
			fragment.hideProgress();
			fragment.installApk(msg.getData().getString("name"));
			break;
		case 101:
			fragment.batteryText.setText(fragment.activity.getString(R.string.main_home_battery, fragment.batteryLevel));
			break;
		case 102:
			fragment.addressText.setText(fragment.address);
			break;
		case 103:
			fragment.showHeader();
			break;
		case 105:
			fragment.loadHome();
			break;
		case 107:
			fragment.deviceAdapter.notifyDataSetChanged();
			break;
		case 109:
			fragment.activity.finish();
			break;
		default:
			break;
		}
	}
}
