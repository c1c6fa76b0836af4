/*
 * Bridges the camera's one-shot preview callback to a handler: setHandler arms it, and the next
 * frame is posted once, after which the callback disarms itself.
 */
package com.xy.aliguli.app.qrcode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

/**
 * Hands one preview frame, with the preview size from the camera's parameters, to a handler.
 */
final class CameraPreviewCallback implements Camera.PreviewCallback {

	private static final String TAG = CameraPreviewCallback.class.getSimpleName();

	private Handler handler;
	private int messageWhat;

	/**
	 * Must be called before each frame request. The handler is consumed by one frame.
	 */
	void setHandler(Handler handler, int messageWhat) {
		this.handler = handler;
		this.messageWhat = messageWhat;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (handler != null) {
			// The size is read from the camera's parameters at each frame rather than stored.
			Camera.Size size = camera.getParameters().getPreviewSize();
			// arg1/arg2 are the frame's width and height, obj the frame.
			handler.obtainMessage(messageWhat, size.width, size.height, data).sendToTarget();
			// Dropping the handler means a second frame without a new setHandler is only logged.
			handler = null;
		} else {
			Log.d(TAG, "Got preview callback, but no handler for it");
		}
	}

}
