/*
 * Receives each Baidu location fix for LocationService, stores it as the service's last location,
 * logs it and broadcasts it. When the service's electronic fence is on and a fence centre is set,
 * it measures the distance from the fix to that centre. Once the fix is outside the range, it
 * starts a looping sound and a repeating vibration, sends a tips broadcast, saves a flag and shows
 * a notification. All the state it reads and writes lives in fields of the service.
 */
package com.xy.aliguli.app.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.media.AudioController;
import com.xy.aliguli.app.util.SharedPrefs;
import com.xy.aliguli.app.util.StringUtils;

public class ServiceLocationListener implements BDLocationListener {

	final LocationService service;

	public ServiceLocationListener(LocationService service) {
		this.service = service;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stored before anything else, so the broadcast and the distance below both use this fix.
		service.lastLocation = location;

		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.getTime());
		sb.append("\nerror code : ");
		sb.append(location.getLocType());
		sb.append("\nlatitude : ");
		sb.append(location.getLatitude());
		sb.append("\nlontitude : ");
		sb.append(location.getLongitude());
		sb.append("\nradius : ");
		sb.append(location.getRadius());
		if (location.getLocType() == BDLocation.TypeGpsLocation) {
			sb.append("\nspeed : ");
			sb.append(location.getSpeed());
			sb.append("\nsatellite : ");
			sb.append(location.getSatelliteNumber());
			sb.append("\ndirection : ");
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			sb.append(location.getDirection());
		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			// 运营商信息
			sb.append("\noperationers : ");
			sb.append(location.getOperators());
		}
		Log.i("BaiduLocationApiDem", sb.toString());

		try {
			Intent intent1 = new Intent();
			intent1.putExtra("location", service.lastLocation);
			intent1.setAction("com.aliguli.ACTION_LOCATION");
			// Setting the package limits this location broadcast to receivers in this app.
			intent1.setPackage(service.getPackageName());
			service.sendBroadcast(intent1);

			BaseApplication application = BaseApplication.getInstance();
			if (service.electronicFence && service.positionInfo != null) {
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordType.GPS);
				// The fence centre, with latitude in x and longitude in y, is converted from GPS
				// coordinates into the map SDK's coordinate system before the distance is taken.
				converter.coord(new LatLng(service.positionInfo.getX(),
						service.positionInfo.getY()));
				LatLng latLng = converter.convert();
				double distance = DistanceUtil.getDistance(new LatLng(
						service.lastLocation.getLatitude(),
						service.lastLocation.getLongitude()), latLng);
				System.out.println("distance:" + distance);
				// fenceRange is scaled by 1000, so a fenceRange of 2 triggers the alarm once the
				// distance exceeds 2000.
				if (distance > service.fenceRange * 1000) {
					service.soundPlayer = AudioController.getInstance();
					AssetFileDescriptor fileDescriptor = service.getResources()
							.openRawResourceFd(R.raw.sos);
					if (null != service.soundPlayer) {
						service.soundPlayer.playAssetLooping(fileDescriptor,
								true);
					}
					if (service.vibrator == null) {
						service.vibrator = (Vibrator) service
								.getSystemService(Context.VIBRATOR_SERVICE);
					}
					long[] pattern = { 500, 2000, 500, 2000 }; // OFF/ON/OFF/ON...
					// Repeat index 2: after the first pass of off 500, on 2000, off 500, on 2000,
					// the last two steps repeat until cancelled.
					service.vibrator.vibrate(pattern, 2);
					Intent intent = new Intent();
					intent.setAction("com.aliguli.ACTION_LOCATION_TIPS");
					service.sendBroadcast(intent);
					// Persists the alert in SharedPrefs under electronic_fence_tips.
					SharedPrefs.getInstance(application).putBoolean(
							"electronic_fence_tips", true);
					// The body joins two strings around the watch owner's name, using 他/她 when
					// oldName is null or empty.
					application
							.showNotification(application, MainActivity.class,
									service.getText(R.string.electronic_fence_tips)
											.toString(), service.getText(
											R.string.electronic_fence_tips)
											.toString(),
									service.getText(
											R.string.electronic_fence_content)
											+ (StringUtils.isNullOrEmpty(service.oldName) ? "他/她"
													: service.oldName)
											+ service.getText(
													R.string.electronic_fence_content2)
													.toString(), false);
				}
			}
		} catch (Exception e) {
			// Any exception from broadcasting or alerting is printed and swallowed, so the
			// callback returns normally.
			e.printStackTrace();
		}

	}
}
