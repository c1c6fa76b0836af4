/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
 * Only the members the app calls.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {

	private LatLng center;
	private int radius;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions fillColor(int fillColor) {
		// Ignored, as is the stroke below; Baidu draws the circle with both.
		return this;
	}

	/** Metres. */
	public CircleOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		return this;
	}

	@Override
	Overlay build() {
		return new Circle(center, radius);
	}
}
