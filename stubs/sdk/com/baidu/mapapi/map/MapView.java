/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
 * Only the members the app calls.
 * No tiles are drawn: a plain FrameLayout holding one ZoomControls child (the screens look it
 * up to hide it) and the BaiduMap that keeps what the screen put on the map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ZoomControls;

public class MapView extends android.widget.FrameLayout {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
		addView(new ZoomControls(context));
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new ZoomControls(context));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty lifecycle calls; Baidu's MapView pauses, resumes and releases its rendering here.
	 */
	public void onDestroy() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
