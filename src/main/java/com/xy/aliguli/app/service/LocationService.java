/*
 * Tracks location with the Baidu LocationClient while a partial wake lock is held from onCreate
 * until onDestroy. onCreate loads fence settings from SharedPrefs, keyed by the stored IMEI, and
 * starts periodic requests. onStartCommand can replace those settings or stop the vibration and
 * sound in progress. Results go to ServiceLocationListener, which is given this service.
 */
package com.xy.aliguli.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.entity.PositionInfo;
import com.xy.aliguli.app.media.AudioController;
import com.xy.aliguli.app.util.SharedPrefs;
import com.xy.aliguli.app.util.StringUtils;

public class LocationService extends Service {

	private PowerManager.WakeLock wakeLock;
	private LocationClient locationClient;
	private ServiceLocationListener locationListener;

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coordType = "bd09ll";
	private int retryCount = 0;

	private IBinder binder;
	boolean electronicFence = false;
	BDLocation lastLocation;
	PositionInfo positionInfo;
	/**
	 * Taken from a stored or passed index: 5 maps to 10, and any other value maps to that value
	 * plus one.
	 */
	int fenceRange;
	String oldName;
	private String imei, username;

	AudioController soundPlayer;
	Vibrator vibrator;

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(locationMode);// 设置定位模式
		option.setCoorType(coordType);// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(1000 * 60 * 15);// 设置发起定位请求的间隔时间为15分钟
		option.setIsNeedAddress(true);

		locationClient.setLocOption(option);
	}

	/**
	 * Creates and acquires the lock only when none exists, so repeated calls never stack locks.
	 */
	private void acquireWakeLock() {
		if (null == this.wakeLock) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			this.wakeLock = pm
					.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
							LocationService.class.getName());
			if (null != this.wakeLock) {
				this.wakeLock.acquire();
			}
		}
	}

	/**
	 * Clears the field after releasing, so acquireWakeLock can later create a fresh lock.
	 */
	private void releaseWakeLock() {
		if (null != this.wakeLock && this.wakeLock.isHeld()) {
			this.wakeLock.release();
			this.wakeLock = null;
		}
	}

	public LocationService() {
		binder = new LocationBinder(this);
	}

	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void onCreate() {
		super.onCreate();
		acquireWakeLock();
		// 定位初始化
		locationClient = new LocationClient(getApplicationContext());
		locationListener = new ServiceLocationListener(this);
		locationClient.registerLocationListener(locationListener);

		BaseApplication application = BaseApplication.getInstance();
		username = application.getPersonInfo().getUsername(application);
		// The IMEI is read under "<username>_oldinfo_imei", and the fence keys are then prefixed
		// with that IMEI.
		imei = SharedPrefs.getInstance(application).getString(
				application.getPersonInfo().getUsername(application) + "_"
						+ "oldinfo_imei");
		electronicFence = SharedPrefs.getInstance(application).getBoolean(
				imei + "_electronic_fence", false);
		int fenceRangeDefault = SharedPrefs.getInstance(application)
				.getIntWithDefault(imei + "_fence_range", 0);
		// For example, a stored index of 0 (also the default) gives a range of 1, 4 gives 5, and 5
		// gives 10.
		if (fenceRangeDefault == 5) {
			fenceRange = 10;
		} else {
			fenceRangeDefault++;
			fenceRange = fenceRangeDefault;
		}

		setLocationOption();
		locationClient.start();
	}

	public void onDestroy() {
		releaseWakeLock();
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (soundPlayer != null) {
			soundPlayer.stop();
		}
		if (locationClient != null) {
			locationClient.stop();
		}
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("LocationService onStartCommand");
		// INIT replaces imei, username and oldName. positionInfo changes only if one is passed,
		// and a missing isOpen extra keeps the current fence flag.
		if (!StringUtils.isNullOrEmpty(intent.getAction())
				&& intent.getAction().equals("com.aliguli.LOCATION_ACTION_INIT")) {
			imei = intent.getStringExtra("imei");
			username = intent.getStringExtra("username");
			// 是否开启电子围栏
			electronicFence = intent.getBooleanExtra("isOpen",
					electronicFence);
			oldName = intent.getStringExtra("oldName");
			if (intent.getSerializableExtra("positionInfo") != null) {
				positionInfo = (PositionInfo) intent
						.getSerializableExtra("positionInfo");
			}
			// 电子围栏范围
			int range = intent.getIntExtra("range", 1);
			if (range == 5) {
				fenceRange = 10;
			} else {
				range++;
				fenceRange = range;
			}
		}
		// Stops any vibration or sound in progress and may update only the fence flag.
		if (!StringUtils.isNullOrEmpty(intent.getAction())
				&& intent.getAction().equals("com.aliguli.LOCATION_ACTION")) {
			if (vibrator != null) {
				vibrator.cancel();
			}
			if (soundPlayer != null) {
				soundPlayer.stop();
			}
			electronicFence = intent.getBooleanExtra("isOpen",
					electronicFence);
		}
		return START_REDELIVER_INTENT;
	}

}
