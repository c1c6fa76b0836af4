/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
 * Only the members the app calls.
 * There is no geocoding server: reverseGeoCode answers later, through a post on the main
 * looper, with an address made from the coordinates ("Lat 39.91234, Lng 116.40000") and the
 * plain province "Province". destroy() drops any answer not yet given.
 */
package com.baidu.mapapi.search.geocode;

import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng location = option.location;
		handler.post(new Runnable() {
			@Override
			public void run() {
				ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
				detail.province = "Province";
				String address = String.format(Locale.US, "Lat %.5f, Lng %.5f",
						location.latitude, location.longitude);
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(location,
							address, detail));
				}
			}
		});
		return true;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
