/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
 * Only the members the app calls.
 * Nothing is drawn, so it keeps what it was made from: the view (its texts stay readable)
 * or the drawable resource id (0 when made from a view).
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	private final View view;
	private final int resourceId;

	BitmapDescriptor(View view, int resourceId) {
		this.view = view;
		this.resourceId = resourceId;
	}

	public View getView() {
		return view;
	}

	public int getResourceId() {
		return resourceId;
	}
}
