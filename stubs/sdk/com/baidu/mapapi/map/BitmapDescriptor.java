/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
 * Only the members the app calls.
 * Nothing is drawn, so it keeps the view it was made from (its texts stay readable; null when made
 * from a drawable resource).
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	private final View view;

	BitmapDescriptor(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
