/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
 * Only the members the app calls.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(view);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		// The id is ignored; Baidu's fromResource decodes that image.
		return new BitmapDescriptor(null);
	}
}
