/*
 * Records the owner view's measured height once, on the first pre-draw pass, into the owner's
 * fields; returning true lets every draw proceed.
 */
package com.xy.aliguli.app.qrcode.camera;

import android.view.ViewTreeObserver;

/*
 * 获取View测量后的高度数值
 */
class PreviewLayoutListener implements ViewTreeObserver.OnPreDrawListener {

	final CameraPreviewHolder owner;

	PreviewLayoutListener(CameraPreviewHolder cameraPreview) {
		owner = cameraPreview;
	}

	@Override
	public boolean onPreDraw() {
		if (!owner.heightMeasured) {
			owner.viewHeight = owner.view.getMeasuredHeight();
			owner.heightMeasured = true;
		}
		return true;
	}
}
