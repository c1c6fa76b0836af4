/*
 * Stand-in for Google Maps for Android (com.google.android.gms.maps), written for this project.
 * Only the members the app calls.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private String title;
	private LatLng position;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}
}
