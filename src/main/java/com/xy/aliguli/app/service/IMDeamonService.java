/*
 * Sticky service that IMPushService starts again from its own onDestroy; it only logs its
 * lifecycle calls and returns an IMDeamonBinder when bound.
 */
package com.xy.aliguli.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 守护进程
 * 
 */
public class IMDeamonService extends Service {
	private IBinder binder;

	public IMDeamonService() {
		binder = new IMDeamonBinder(this);
	}

	public IBinder onBind(Intent intent) {
		System.out.println("IMDeamonService onBind");
		return binder;
	}

	public void onCreate() {
		System.out.println("IMDeamonService onCreate");
	}

	public void onDestroy() {
		System.out.println("IMDeamonService onDestroy");
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("IMDeamonService onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed, without
		// redelivering the intent.
		return START_STICKY;
	}

}
