/*
 * Single shared owner of the device camera for scanning. init must run before getInstance is used.
 * openDriver then binds the camera to a surface, startPreview starts frames, and the request
 * methods arm one-shot callbacks that post to a handler. The previewing flag guards every step so
 * calls in the wrong state do nothing, and closeDriver resets it. getFramingRect gives the scan
 * box on screen, and buildLuminanceSource crops a frame to the same box.
 */
package com.xy.aliguli.app.qrcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the camera for the scan screen: opens it on the preview surface, runs the preview,
 * hands single preview frames and auto-focus results to handlers, and maps the on-screen
 * scan box onto the preview frame.
 */
public final class CameraManager {

	/**
	 * Null until init runs; getInstance returns it as is.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	// Not private: a test in this package reaches the camera to feed it a preview frame.
	Camera camera;
	private boolean previewing;
	private final CameraPreviewCallback previewCallback = new CameraPreviewCallback();
	private final CameraAutoFocusCallback autoFocusCallback = new CameraAutoFocusCallback();

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Creates the single instance once; later calls keep it.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			// The application context is kept, so the instance does not hold on to the activity
			// that called init.
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager getInstance() {
		return cameraManager;
	}

	/**
	 * Opens the camera and shows its preview on the given surface.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open returns null when the device has no back-facing camera, which becomes an
			// IOException here.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// Cleared here so that a later openDriver followed by startPreview starts the preview
			// again.
			previewing = false;
		}
	}

	public void setDisplayOrientation(int degrees) {
		if (camera != null) {
			camera.setDisplayOrientation(degrees);
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			// Both callbacks lose their handler, so a preview frame arriving after the stop is
			// only logged instead of posted.
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * Asks for one preview frame; it reaches the handler as message what with
	 * arg1 = width, arg2 = height and obj = the YUV bytes.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, what);
			// The callback is one-shot, so each further frame needs a new request; when no preview
			// is running the request is dropped silently.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Asks for one auto-focus; the result reaches the handler as message what.
	 */
	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, what);
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * The scan box in screen pixels: a centred square, three quarters of the shorter side.
	 */
	public Rect getFramingRect() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Example: a 1080x1920 screen gives side 810, left 135 and top 555, so the box runs from
		// 135,555 to 945,1365.
		int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
		int left = (metrics.widthPixels - side) / 2;
		int top = (metrics.heightPixels - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/**
	 * The scan box in preview-frame pixels. The preview frame is landscape; in portrait it
	 * is shown turned by 90 degrees, so its x runs along the screen's height.
	 */
	private Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
		Rect frame = getFramingRect();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		if (screenWidth < screenHeight) {
			// Example: that box on a 1280x720 preview gives left 555*1280/1920 = 370, top
			// 135*720/1080 = 90, right 910 and bottom 630, a 540-pixel square.
			return new Rect(frame.top * previewWidth / screenHeight, frame.left * previewHeight / screenWidth,
					frame.bottom * previewWidth / screenHeight, frame.right * previewHeight / screenWidth);
		}
		return new Rect(frame.left * previewWidth / screenWidth, frame.top * previewHeight / screenHeight,
				frame.right * previewWidth / screenWidth, frame.bottom * previewHeight / screenHeight);
	}

	/**
	 * The part of a preview frame (YUV, luminance first) inside the scan box.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview(width, height);
		// The last argument asks for no horizontal mirroring of the cropped area.
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}
}
