/*
 * Worker thread that creates a looper and a DecodeHandler in run and then loops on it. A latch
 * lets other threads call getHandler right after start and wait until the handler exists.
 */
package com.xy.aliguli.app.qrcode.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.xy.aliguli.app.activity.CaptureActivity;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, with its own looper and DecodeHandler.
 */
final class DecodeThread extends Thread {

	final CaptureActivity activity;
	private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(CaptureActivity activity, Vector decodeFormats, String characterSet) {
		this.activity = activity;
		// Without formats from the caller only QR codes are read.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		// The character set hint is added only when one is given; otherwise no such hint is
		// passed.
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
	}

	/**
	 * Waits until the thread has made its handler.
	 */
	Handler getHandler() {
		try {
			// If the wait is interrupted, the current value is returned, which may still be null.
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// Continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		// Counted down after the handler is assigned, so a waiter that returns from await sees it
		// set.
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
