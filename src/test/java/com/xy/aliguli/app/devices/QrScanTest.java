/*
 * Drives the add-carer flow to the capture screen, feeds its camera a single synthetic preview
 * frame holding the watch's QR code, and checks that the decoded number comes back to the carer
 * form. The helper frame builds that buffer in NV21 layout: a 640x480 luminance plane followed by
 * half as many chroma bytes, all 0xFF, with the code's dark modules set to 0 in the luminance
 * plane only. The surface callbacks must run before the private camera field of the CameraManager
 * singleton is read, because the test's own comment has the camera open once the preview surface
 * comes up.
 */
package com.xy.aliguli.app.devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.AddCareforActivity;
import com.xy.aliguli.app.activity.AddDeviceActivity;
import com.xy.aliguli.app.activity.CaptureActivity;
import com.xy.aliguli.app.qrcode.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Issue 8, job 3: the watch's number read from its QR code by the camera. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest extends WithServer {

	/**
	 * Gives every data source a 100 ms clip with no preparation delay, so the beep can be prepared
	 * and played whatever file the app hands the player.
	 */
	@Before
	public void setUp() throws Exception {
		// the beep's length, which a real player reads from the file
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** A 640x480 NV21 preview frame: white, with the QR code of the text in the middle of its luminance plane. */
	static byte[] frame(String text) throws Exception {
		// The 200x200 size is a request; the placement below uses the matrix's real width and
		// height, so a larger matrix is still centred (for a 200x200 one, left = (640 - 200) / 2 =
		// 220 and top = (480 - 200) / 2 = 140).
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// 640 * 480 * 3 / 2 = 460800 bytes: 307200 of luminance, one per pixel, then 153600 of
		// interleaved chroma.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		int left = (640 - code.getWidth()) / 2;
		int top = (480 - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Row-major index into the luminance plane, row (top + y) times the 640-pixel
					// stride plus column (left + x); a matrix wider than 640 or taller than 480
					// would make left or top negative and land the modules outside the code's
					// place.
					frame[(top + y) * 640 + left + x] = 0;
				}
			}
		}
		return frame;
	}

	@Test
	public void scanningTheWatchsCodeFillsInItsNumber() throws Exception {
		// The carer screen is opened from the add-device screen, so that screen is reached from
		// the settings first.
		DeviceFlows.fromSettings(host, R.id.rl_setting_add_device, AddDeviceActivity.class);
		AddCareforActivity carer = Flows.open(host, R.id.add_carefor, AddCareforActivity.class);
		CaptureActivity capture = Flows.open(host, R.id.scan, CaptureActivity.class);
		// the preview surface comes up, the camera opens and is asked for a frame
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// The fake holder creates no surface by itself, so each registered callback gets
		// surfaceCreated by hand.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Reflection on the private field named camera; renaming that field makes getDeclaredField
		// throw NoSuchFieldException.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		// The shadow camera hands the bytes to whatever preview callback the app registered, as
		// one camera frame.
		shadowOf((Camera) field.get(CameraManager.getInstance())).invokePreviewCallback(frame(DeviceFlows.WATCH2));

		// Capture finishing is seen as the carer screen being on top again, within 10 seconds.
		host.until(AddCareforActivity.class, 10000);
		assertEquals(100, shadowOf(capture).getResultCode());
		assertEquals(DeviceFlows.WATCH2, ((EditText) carer.findViewById(R.id.et_input_old_imei)).getText().toString());
		// The shadow vibrator reports the length of the last one-shot vibration, 200 ms.
		assertEquals(200, shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
