/*
 * Updates a device's online flag in DeviceListActivity's list from "getstate" broadcast messages
 * addressed to the current username, then refreshes the adapter.
 */
package com.xy.aliguli.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xy.aliguli.app.entity.OldInfoEntity;

class OnlineStateReceiver extends BroadcastReceiver {
	
	final DeviceListActivity activity;
	
	OnlineStateReceiver(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle bundle = intent.getExtras();
			String message = bundle.getString("message");
			// format: getstate$...$<user>$imei=<imei>$state=<0|1>
			if (message.startsWith("getstate")) {
				// For "getstate$x$bob$imei=123$state=1", field 2 is bob, field 3 gives imei 123
				// and field 4 gives state 1, which sets that device online. Any other state sets
				// it offline.
				String[] subStrings = message.split("\\$");
				String nickName = subStrings[2];
				if (nickName.equals(activity.username)) {
					for(OldInfoEntity device : activity.deviceList) {
						String imei = subStrings[3].split("=")[1];
						if (imei.equals(device.getImei())) {
							String state = subStrings[4].split("=")[1];
							if (state.equals("1")) {
								device.setOnline(true);
							} else {
								device.setOnline(false);
							}
							break;
						}
					}
					if (activity.deviceAdapter != null) {
						activity.deviceAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			// A missing extra or a message with too few fields throws, and the broadcast is
			// dropped here.
			e.printStackTrace();
		}
	}

}
