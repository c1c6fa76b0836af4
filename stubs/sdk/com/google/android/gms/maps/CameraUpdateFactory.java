/*
 * Stand-in for Google Maps for Android (com.google.android.gms.maps), written for this project.
 * Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}

	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(target, null);
	}
}
