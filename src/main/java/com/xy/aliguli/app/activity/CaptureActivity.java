/*
 * Runs a QR scan screen built on ZXing. The camera opens only when the activity has resumed and
 * its preview surface exists, whichever happens last. A CaptureHandler then drives decoding and
 * calls back into handleDecode, which beeps, vibrates and returns the scanned text to the caller.
 * hasSurface links the surface callbacks to onResume. onPause tears down the handler and the
 * camera, so every resume builds them again, and the beep and vibration flags are recomputed from
 * the ringer mode.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.Result;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.qrcode.camera.CameraManager;
import com.xy.aliguli.app.qrcode.decoding.CaptureHandler;
import com.xy.aliguli.app.qrcode.decoding.InactivityTimer;
import com.xy.aliguli.app.qrcode.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * @description 采用ZXing作为二维码扫描界面
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		View.OnClickListener {

	/**
	 * Created only after the camera opens. It is null while paused or after a failed open, and
	 * getHandler then returns null.
	 */
	private CaptureHandler captureHandler;
	
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed. It decides whether onResume opens the
	 * camera at once or waits for the surface callback.
	 */
	private boolean hasSurface;
	private Vector decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private TextView titleText;
	
	/**
	 * Result code passed to setResult along with the scanned text, so callers must match on 100
	 * rather than RESULT_OK.
	 */
	private final int scanResultCode=100;

	
	/**
	 * Opens the camera on the given surface and rotates the preview 90 degrees for portrait. On an
	 * IOException or RuntimeException it returns before any CaptureHandler exists, so no decoding
	 * starts.
	 */
	private void initCamera(SurfaceHolder holder) {
		try {
			// 打开Camera硬件设备
			CameraManager.getInstance().openDriver(holder);

			// 设置预览方向
			CameraManager.getInstance().setDisplayOrientation(90);

		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}

		// An existing handler is kept, so a repeated call does not start a second decode loop.
		if (captureHandler == null) {
			// 设置显示预览图像的Handler
			captureHandler = new CaptureHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcdoe);
		
		initViews();
		initInactivityTimer();
	}
	
	/*!
	 *  提示音播放完成的监听器
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new CapturePlaybackCompletionListener(
			this);

	/**
	 * Builds the beep player once, and only while playBeep is true. A data-source or prepare
	 * failure leaves mediaPlayer null, which playBeepAndVibrate treats as silent.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null){
			// 在音乐音频流上播放提示音
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				// Plays at one tenth of full volume on both channels.
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * The beep needs both playBeep and a prepared player. The 200 ms vibration depends only on
	 * vibrate, which onResume always sets to true.
	 */
	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
	}
	
	/**
	 * 处理二维码扫描结果
	 * @param rawResult 文本内容
	 * @param barcode 包含图像数据
	 */
	public void handleDecode(final Result rawResult, Bitmap barcode) {
		playBeepAndVibrate();         
		
		// The decoded text goes back under the "imei" key with result code 100; the bitmap is not
		// passed on.
		Intent intent=new Intent();
		intent.putExtra("imei", rawResult.getText());
		setResult(scanResultCode, intent);
		finish();
	}
	
	/**
	 * 暂停时停止解码并关闭相机
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stops and drops the decode handler first, then closes the camera; the next onResume
		// reopens both.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.getInstance().closeDriver();
	}
	
	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}


	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	protected void initViews() {
		// 初始化相机管理器
		CameraManager.init(this);
		// 视图查找器
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		
		// 通用标题栏
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		// 显示文字
		titleText.setText(getResourceText(R.string.scan_qrcode));
	}
	
	protected void initInactivityTimer() {
		inactivityTimer = new InactivityTimer(this);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left: // 返回
			finish();
			break;
		}
	}
	
	/*!
	 *  有配置发生变化时更新显示方向
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape uses a preview rotation of 0 degrees and every other orientation uses 90, the
		// same value initCamera sets.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			CameraManager.getInstance().setDisplayOrientation(0);
		else
			CameraManager.getInstance().setDisplayOrientation(90);
	}

	/*!
	 *  打开相机预览并准备提示音
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// With a live surface the camera opens now. Otherwise this activity registers as the
		// surface callback and surfaceCreated opens the camera later.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Both stay null, so every CaptureHandler is built with no explicit formats or character
		// set.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		// 尝试获取音频设置信息
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off, and initBeepSound then builds no
		// player.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Keeps a second surfaceCreated for the same surface from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for a fresh surfaceCreated instead of opening the
		// camera on a dead surface.
		hasSurface = false;
	}
}
