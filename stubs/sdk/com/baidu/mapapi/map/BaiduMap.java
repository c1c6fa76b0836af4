/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
 * Only the members the app calls.
 * Keeps the last map status it was given and the overlays on the map, so a test can read them
 * (getMapStatus, getOverlays; the second is not a Baidu member).
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatusUpdate mapStatus;

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	/** No animation here: the same as setMapStatus. */
	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	/** The last status set (null before any). */
	public MapStatusUpdate getMapStatus() {
		// Hands back the update object itself; Baidu's getMapStatus returns a MapStatus for the
		// camera.
		return mapStatus;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.build();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	/** The overlays on the map, in the order added. */
	public List<Overlay> getOverlays() {
		return overlays;
	}
}
