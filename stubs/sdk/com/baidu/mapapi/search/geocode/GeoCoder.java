/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
 * Only the members the app calls.
 * There is no geocoding server: reverseGeoCode answers later, through a post on the main
 * looper, with an address made from the coordinates ("Lat 39.91234, Lng 116.40000") and the
 * plain province "Province". destroy() drops any answer not yet given. A test may set failures:
 * that many of the next requests answer RESULT_NOT_FOUND, as the geocoding server may.
 */
package com.baidu.mapapi.search.geocode;

import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	/**
	 * Not a Baidu member: it is static, so one count covers every GeoCoder, and each request
	 * settles its outcome when made, not when answered.
	 */
	public static int failures;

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
		final boolean found = failures <= 0;
		if (!found) {
			failures--;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
				detail.province = "Province";
				String address = String.format(Locale.US, "Lat %.5f, Lng %.5f",
						location.latitude, location.longitude);
				ReverseGeoCodeResult result = new ReverseGeoCodeResult(location, found ? address : null, detail);
				if (!found) {
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				}
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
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
