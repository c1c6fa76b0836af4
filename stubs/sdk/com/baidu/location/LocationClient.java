/*
 * Stand-in for the Baidu location SDK (com.baidu.location), written for this project.
 * Only the members the app calls. There is no Baidu service here: a fix is Android's own
 * LocationManager last known GPS location (a run sets it, e.g. through Robolectric's
 * ShadowLocationManager), read on the main looper at start() and then every scan span
 * until stop(). With no such location the listeners are not called. The coordinates are
 * passed on as they are (CoordinateConverter is the identity too). When the option asks
 * for an address, it is made from the coordinates, with plain province and city values.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliver();
			// Any positive span repeats here, even one under 1000 ms, where the Baidu SDK locates
			// only once.
			if (option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private void deliver() {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			return;
		}
		BDLocation location = new BDLocation();
		// Every location is typed GPS (61) here; the Baidu SDK also reports network locations
		// (161) and error types.
		location.setLocType(BDLocation.TypeGpsLocation);
		location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date(fix.getTime())));
		location.setLatitude(fix.getLatitude());
		location.setLongitude(fix.getLongitude());
		location.setRadius(fix.getAccuracy());
		location.setSpeed(fix.getSpeed() * 3.6f);
		location.setDirection(fix.getBearing());
		if (fix.getExtras() != null) {
			location.setSatelliteNumber(fix.getExtras().getInt("satellites"));
		}
		if (option.needAddress) {
			location.setAddrStr(String.format(Locale.US, "Lat %.5f, Lng %.5f",
					fix.getLatitude(), fix.getLongitude()));
			location.setProvince("Province");
			location.setCity("City");
		}
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}
}
