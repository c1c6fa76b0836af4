/*
 * Stand-in for Google Maps for Android (com.google.android.gms.maps), written for this project.
 * Only the members the app calls.
 * No tiles are drawn: it keeps the camera (getCameraPosition) and the markers added
 * (getMarkers, not a Google member) so a test can read them. Before any moveCamera the
 * target is null and the zoom 0.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng target;
	private float zoom;

	GoogleMap() {
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	public Marker addMarker(MarkerOptions options) {
		// Accepts a null position; Google Maps throws IllegalArgumentException when none is set.
		Marker marker = new Marker(options.getPosition(), options.getTitle());
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}
}
