/*
 * Wraps a view and, on construction, registers a PreviewLayoutListener as its pre-draw listener;
 * heightMeasured starts false and viewHeight starts at 0.
 */
package com.xy.aliguli.app.qrcode.camera;

import android.view.View;

/**
 * Keeps the first measured height of a preview view (filled in by PreviewLayoutListener).
 */
class CameraPreviewHolder {

	final View view;
	boolean heightMeasured;
	int viewHeight;

	CameraPreviewHolder(View view) {
		this.view = view;
		view.getViewTreeObserver().addOnPreDrawListener(new PreviewLayoutListener(this));
	}
}
