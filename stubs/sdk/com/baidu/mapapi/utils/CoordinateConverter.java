/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
 * Only the members the app calls.
 * Stateful like the SDK's: from() and coord() set what convert() works on. The conversion is
 * the IDENTITY: convert() returns a new LatLng with the same latitude and longitude (no GPS to
 * BD-09 offset is applied, so every coordinate in a run stays as the run gave it).
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

	public enum CoordType {
		GPS
	}

	private CoordType from;
	private LatLng coord;

	public CoordinateConverter from(CoordType from) {
		this.from = from;
		return this;
	}

	public CoordinateConverter coord(LatLng coord) {
		this.coord = coord;
		return this;
	}

	public LatLng convert() {
		return new LatLng(coord.latitude, coord.longitude);
	}
}
