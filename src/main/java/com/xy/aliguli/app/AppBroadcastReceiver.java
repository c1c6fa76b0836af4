/*
 * Reacts to two app-wide broadcasts for the application object it is built with. The logout action
 * closes the IM connection, clears the remembered account and cached info, cancels two
 * notifications, and signals the home screen through its static handler. It then opens the login
 * screen. The location action copies the parcelled location into the shared person info and
 * re-broadcasts an update action, so other listeners read the new position.
 */
package com.xy.aliguli.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.xy.aliguli.app.activity.LoginActivity;
import com.xy.aliguli.app.activity.callbacks.HomeFragment;
import com.xy.aliguli.app.entity.PositionInfo;
import com.xy.aliguli.app.net.ImServiceCommands;
import com.xy.aliguli.app.util.SharedPrefs;

class AppBroadcastReceiver extends BroadcastReceiver {

	final BaseApplication application;

	AppBroadcastReceiver(BaseApplication application) {
		super();
		this.application = application;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.aliguli.im.ACTION_LOGOUT")) {
			ImServiceCommands.disconnect(application);
			SharedPrefs.getInstance(application).putString("remember_account", "");
			application.setOldInfo(null);
			NotificationManager nmManager = (NotificationManager) application
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nmManager.cancel(R.string.app_name);
			nmManager.cancel(R.string.hello_world);

			if (HomeFragment.handler != null) {
				HomeFragment.handler
						.sendEmptyMessage(109);
			}
			Intent loginIntent = new Intent(application, LoginActivity.class);
			// The context used here is the application rather than an activity, so Android
			// requires the new-task flag to start an activity from it.
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			loginIntent.putExtra("isLogout", true);
			application.startActivity(loginIntent);
		} else if (intent.getAction().equals("com.aliguli.ACTION_LOCATION")) {
			BDLocation location = intent.getParcelableExtra("location");
			// Only latitude and longitude go into the position info; the full location object is
			// stored separately on the next line.
			application.personInfo
					.setPositionInfo(new PositionInfo(location.getLatitude(),
							location.getLongitude()));
			application.personInfo.setBdLocation(location);
			// The update is broadcast only after person info has been written, so its receivers
			// see the new values.
			Intent updateIntent = new Intent();
			updateIntent.setAction("com.aliguli.ACTION_LOCATION_UPDATE");
			application.sendBroadcast(updateIntent);
		}
	}
}
