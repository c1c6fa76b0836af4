/*
 * Runs on the decode thread's looper and reads one frame at a time: it crops the frame to the scan
 * box through CameraManager, runs the ZXing multi-format reader on it, and posts decode_succeeded
 * or decode_failed to the activity's handler. A quit message ends the looper, and with it the
 * thread.
 */
package com.xy.aliguli.app.qrcode.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.activity.CaptureActivity;
import com.xy.aliguli.app.qrcode.camera.CameraManager;

import java.util.Hashtable;

/**
 * Decodes preview frames on the decode thread and reports to the activity's handler.
 */
final class DecodeHandler extends Handler {

	final CaptureActivity activity;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
		this.activity = activity;
		// The hints, such as the allowed formats, stay on the reader for every frame.
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode:
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case R.id.quit:
			// myLooper is the decode thread's looper, since this handler was made on that thread.
			Looper.myLooper().quit();
			break;
		}
	}

	/**
	 * Reads a code inside the scan box of one frame. Success carries the Result and a
	 * greyscale thumbnail of the box; failure asks for the next frame.
	 */
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = CameraManager.getInstance().buildLuminanceSource(data, width, height);
		Result rawResult = null;
		try {
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// No code found
		} finally {
			// Reset runs on success and on failure alike, so no state carries into the next frame.
			multiFormatReader.reset();
		}

		Handler handler = activity.getHandler();
		if (rawResult != null) {
			Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			// renderThumbnail returns ARGB pixels of the cropped area; offset 0 and a stride equal
			// to the thumbnail width read them one row after another.
			bundle.putParcelable(CaptureHandler.BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(), 0,
					source.getThumbnailWidth(), source.getThumbnailWidth(), source.getThumbnailHeight(),
					Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(handler, R.id.decode_failed).sendToTarget();
		}
	}
}
