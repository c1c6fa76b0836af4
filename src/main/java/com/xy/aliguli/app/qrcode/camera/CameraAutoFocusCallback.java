/*
 * Relays one auto-focus result to a handler: setHandler sets the target and message code, and
 * onAutoFocus posts the success flag as a Boolean message object 1500 ms later.
 */
package com.xy.aliguli.app.qrcode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Forwards the result of the camera's auto-focus to a handler.
 */
final class CameraAutoFocusCallback implements Camera.AutoFocusCallback {

	private static final String TAG = CameraAutoFocusCallback.class.getSimpleName();

	private Handler handler;
	private int messageWhat;

	void setHandler(Handler handler, int messageWhat) {
		this.handler = handler;
		this.messageWhat = messageWhat;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (handler != null) {
			Message message = handler.obtainMessage(messageWhat, Boolean.valueOf(success));
			// Send the focus result after 1500 milliseconds
			handler.sendMessageDelayed(message, 1500L);
			// Clearing the handler means each setHandler call yields at most one message; later
			// callbacks only log.
			handler = null;
		} else {
			Log.d(TAG, "Got auto-focus callback, but no handler for it");
		}
	}

}
