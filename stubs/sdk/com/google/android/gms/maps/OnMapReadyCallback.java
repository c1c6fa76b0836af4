/*
 * Stand-in for Google Maps for Android (com.google.android.gms.maps), written for this project.
 * Only the members the app calls.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap map);
}
