/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
 * Only the members the app calls.
 * The overlay made from CircleOptions.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Circle extends Overlay {

	private final LatLng center;
	private final int radius;
	private final int fillColor;
	private final Stroke stroke;

	Circle(LatLng center, int radius, int fillColor, Stroke stroke) {
		this.center = center;
		this.radius = radius;
		this.fillColor = fillColor;
		this.stroke = stroke;
	}

	public LatLng getCenter() {
		return center;
	}

	/** Metres. */
	public int getRadius() {
		return radius;
	}

	public int getFillColor() {
		return fillColor;
	}

	public Stroke getStroke() {
		return stroke;
	}
}
