/*
 * Drives the scan loop on the main thread. The constructor starts the decode thread and the
 * preview and requests the first frame. Each failed decode requests another, so frames are decoded
 * one at a time until one succeeds, while auto-focus is requested again after every focus result.
 * quitSynchronously stops both the loop and the thread.
 */
package com.xy.aliguli.app.qrcode.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.activity.CaptureActivity;
import com.xy.aliguli.app.qrcode.camera.CameraManager;

import java.util.Vector;

/**
 * Runs the scan on the main thread: starts the preview and the decode thread, asks the
 * camera for frames and auto-focus, and hands a decoded code to the activity.
 */
public final class CaptureHandler extends Handler {

	static final String BARCODE_BITMAP = "barcode_bitmap";

	final CaptureActivity activity;
	private final DecodeThread decodeThread;

	public CaptureHandler(CaptureActivity activity, Vector decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet);
		decodeThread.start();
		// The preview must run before the requests, since CameraManager ignores them while no
		// preview is running; getHandler blocks until the decode thread has its handler.
		CameraManager.getInstance().startPreview();
		CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			// Focus again while the preview runs.
			CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
			break;
		case R.id.decode_succeeded:
			Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
			// A success requests no further frame, so no more frames are decoded after it.
			break;
		case R.id.decode_failed:
			// No code in that frame: decode the next one.
			CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			break;
		}
	}

	/**
	 * Stops the preview and the decode thread, and drops results not yet delivered.
	 */
	public void quitSynchronously() {
		// The preview stops first so no new frame reaches the decode thread. The quit message ends
		// its looper, join waits for it, and pending results are then removed so none reach the
		// activity afterwards.
		CameraManager.getInstance().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// Continue
		}
		removeMessages(R.id.auto_focus);
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
