/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
 * Only the members the app calls.
 * Something on a BaiduMap; remove() takes it off the map it was added to.
 */
package com.baidu.mapapi.map;

public class Overlay {

	BaiduMap map;
	private int zIndex;

	public void remove() {
		if (map != null) {
			map.getOverlays().remove(this);
			map = null;
		}
	}

	public void setZIndex(int zIndex) {
		// Stored only; it orders no drawing here.
		this.zIndex = zIndex;
	}

	public int getZIndex() {
		return zIndex;
	}
}
