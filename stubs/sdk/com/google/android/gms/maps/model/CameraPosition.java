/*
 * Stand-in for Google Maps for Android (com.google.android.gms.maps), written for this project.
 * Only the members the app calls.
 * What GoogleMap.getCameraPosition reports: the centre and the zoom level.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
