/*
 * Screen for creating or editing a repeating reminder: an hour and a minute are picked on two
 * wheels, along with weekdays, an optional remark and a recorded voice clip that uploadAudio can
 * post to the media server. onCreate reads an optional "remind" extra, and initViews then fills
 * the time, weekdays, clip path and remark from it, or else uses all seven weekday codes and the
 * current time. A recording runs from startRecording through timer ticks to stopRecording, which
 * queues the stop and save messages on messageHandler only when at least one whole second has
 * passed. The proximity sensor is registered in onResume and unregistered in onPause. While the
 * sensor reports something near, audio uses communication mode and the screen is kept on.
 */
package com.xy.aliguli.app.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.entity.RemindEntity;
import com.xy.aliguli.app.media.AudioController;
import com.xy.aliguli.app.util.StoragePaths;
import com.xy.aliguli.app.util.StringUtils;
import com.xy.aliguli.app.view.wheel.NumericWheelAdapter;
import com.xy.aliguli.app.view.wheel.WheelViewRemind;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.UUID;

/**
 * 提醒主界面
 */

public class RemindRepeatActivity extends BaseActivity implements SensorEventListener{

	private TextView titleText;
	private Button rightButton;
	private ImageView leftImage;
	TextView lineText, repeatText, recordLengthText, tipText, recordTimeText;
	private LinearLayout recordContainer;
	ImageView deleteImage;
	ImageView recordAnimView;
	WheelViewRemind hourWheel, minuteWheel;
	SeekBar progressBar;
	EditText remarkEdit;
	private RelativeLayout repeatLayout, playLayout;
	RelativeLayout recordLayout, soundDownLayout;
	Button recordButton;
	LinearLayout remarkLayout;
	String username, filePath;
	String remindTime = "";
	RemindEntity remindEntity;
	/**
	 * Created lazily by startTimer and set back to null by stopTimer, because a cancelled Timer
	 * cannot be given new tasks.
	 */
	private Timer recordTimer = null;
	/**
	 * Set when the timer starts; stopRecording subtracts it from the current time to get the clip
	 * length.
	 */
	long recordStartTime = 0;
	boolean recordTimeout = false;
	private AudioManager audioManager;
	RemindReplyReceiver replyReceiver;
	IntentFilter intentFilter;
	AudioController audioRecorder;
	/**
	 * Message codes handled by messageHandler: initViews sends msgInitTime, and stopRecording
	 * sends msgStopRecord followed by msgSaveRecord.
	 */
	private final int msgStopRecord = 100, msgSaveRecord = 101, msgInitTime = 102, msgSpare = 103;
	/**
	 * Weekday codes kept as strings; a new reminder starts with "0" to "6", and edit mode fills it
	 * by splitting the entity's comma-separated week text.
	 */
	ArrayList weeks = new ArrayList();
	boolean isEditMode = false;
	private AnimationDrawable recordAnim;
	float moveX, moveY, downX, downY;
	int heartbeatCount = 0;
	private SensorManager sensorManager = null;
	private Sensor proximitySensor = null;
	private KeyguardManager.KeyguardLock kl;
	private PowerManager.WakeLock wakeLock;
	ArrayList discardedFiles = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_repeat);
		username = app.getPersonInfo().getUsername(this);
		// A "remind" extra switches the screen to edit mode, and initViews reads isEditMode, so
		// this check must come before initViews.
		remindEntity = (RemindEntity) getIntent().getSerializableExtra("remind");
		if (remindEntity != null) {
			isEditMode = true;
		}
		initViews();
		bindListeners();
		// The receiver and its filter for the reply broadcast action are built here and kept in
		// fields.
		replyReceiver = new RemindReplyReceiver(this);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.aliguli.im.REPLY_RECEIVED");
		
		// If the lookup fails, or the device has no proximity sensor, the field stays null, and
		// onResume and onPause then skip registering the listener.
		try{ 
			sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	protected void initViews() {
		tipText = (TextView) findViewById(R.id.tv_contant);
		lineText = (TextView) findViewById(R.id.line);
		repeatText = (TextView) findViewById(R.id.repeat);
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.complete);
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(R.string.new_remind);
		leftImage = (ImageView) findViewById(R.id.public_titlebar_image_left);
		deleteImage = (ImageView) findViewById(R.id.delete);
		remarkLayout = (LinearLayout) findViewById(R.id.ll_remark);
		progressBar = (SeekBar) findViewById(R.id.record_progress);
		progressBar.setEnabled(false);
		recordLengthText = (TextView) findViewById(R.id.record_lenght);
		playLayout = (RelativeLayout) findViewById(R.id.play);
		recordLayout = (RelativeLayout) findViewById(R.id.rl_record);
		repeatLayout = (RelativeLayout) findViewById(R.id.rl_repeat);
		soundDownLayout = (RelativeLayout) findViewById(R.id.btn_sound_down);
		recordContainer = (LinearLayout) findViewById(R.id.ll_record_layout);
		recordAnimView = (ImageView) findViewById(R.id.iv_recording_anim);
		recordTimeText = (TextView) findViewById(R.id.tv_recording_time);
		recordButton = (Button) findViewById(R.id.recording_btn);
		minuteWheel = (WheelViewRemind) findViewById(R.id.minute);
		hourWheel = (WheelViewRemind) findViewById(R.id.hour);
		remarkEdit = (EditText) findViewById(R.id.remark);
		final Calendar calendar = Calendar.getInstance();
		// AudioController comes from getInstance, and any player it still holds is cleared so this
		// screen starts with none.
		if (audioRecorder == null) {
			audioRecorder = AudioController.getInstance();
			if (audioRecorder.getPlayer() != null) {
				audioRecorder.setPlayer(null);
			}
		}
		// In edit mode the stored "H:mm" text is split on the colon; for example "7:05" gives hour
		// 7 and minute 5, set on today's date so showTime can place the wheels. The record button
		// row is hidden and the clip and remark rows are shown.
		if (isEditMode) {
			remindTime = remindEntity.getTime();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int date = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = Integer.parseInt(remindTime.split(":")[0]);
			int minute = Integer.parseInt(remindTime.split(":")[1]);
			calendar.set(year, month, date, hour, minute);
			filePath = remindEntity.getLocalUrl();
			String[] selectedWeeks = remindEntity.getWeek().split(",");
			for (String week : selectedWeeks) {
				weeks.add(week);
			}
			soundDownLayout.setVisibility(View.GONE);
			recordLayout.setVisibility(View.VISIBLE);
			remarkLayout.setVisibility(View.VISIBLE);
			if (!StringUtils.isNullOrEmpty(remindEntity.getRemark())) {
				remarkEdit.setText(remindEntity.getRemark());
			}
		} else {
			weeks.add("0");
			weeks.add("1");
			weeks.add("2");
			weeks.add("3");
			weeks.add("4");
			weeks.add("5");
			weeks.add("6");
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			// The text is not zero padded, so 9:05 becomes "9:5".
			remindTime = hour + ":" + minute;
		}
		// Once the wheels are placed, msgInitTime is queued on messageHandler to run its initial
		// time handling.
		showTime(calendar);
		messageHandler.sendEmptyMessage(msgInitTime);
	}

	protected void bindListeners() {
		repeatLayout.setOnClickListener(new RemindRepeatWeekClick(this));
		rightButton.setOnClickListener(new RemindRepeatSaveClick(this));
		leftImage.setOnClickListener(new RemindRepeatCloseClick(this));
		soundDownLayout.setOnTouchListener(new RemindRepeatVoiceTouch(this));
		playLayout.setOnClickListener(new RemindRepeatPlayClick(this));
		deleteImage.setOnClickListener(new RemindRepeatDeleteClick(this));
	}

	/**
	 * The animation and the one-second timer start first; filePath is then replaced by a new
	 * random UUID name ending in .amr, so every take writes a new file.
	 */
	final void startRecording() {
		recordAnimView.setVisibility(View.VISIBLE);
		try {
			setAnimating(true);
			startTimer();
			filePath = StoragePaths.getMediaDir() + File.separator + UUID.randomUUID().toString() + ".amr";
			if (audioRecorder == null) {
				audioRecorder = AudioController.getInstance();
			}
			audioRecorder.setFilePath(filePath);
			audioRecorder.startRecording();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The length is elapsed milliseconds divided by 1000 in integer math: 900 ms gives 0 and only
	 * a toast, while 2500 ms gives 2 and queues stop and then save. The tip and the animation view
	 * are hidden in every case, including after an exception.
	 */
	final void stopRecording() {
		try {
			if (audioRecorder != null) {
				audioRecorder.stopRecording();
			}
			setAnimating(false);
			stopTimer();
			long seconds = (System.currentTimeMillis() - recordStartTime) / 1000;
			if (seconds < 1) {
				showToast(getString(R.string.oral_message_under_time));
			} else {
				messageHandler.sendEmptyMessage(msgStopRecord);
				messageHandler.sendEmptyMessage(msgSaveRecord);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tipText.setVisibility(View.GONE);
		recordAnimView.setVisibility(View.GONE);
	}

	/**
	 * Sends username, media type, format and the clip as a multipart post, and
	 * RemindSubmitResponseHandler gets the reply together with the reminder entity.
	 * RequestParams.put throws FileNotFoundException for a missing file, and then nothing is
	 * posted.
	 */
	final void uploadAudio(String filePath, final RemindEntity remind) {
		showLoading(getString(R.string.uploading));
		System.out.println("filePath=" + filePath);
		try {
			RequestParams params = new RequestParams();
			params.put("username", username);
			params.put("mediatype", "audio");
			params.put("format", "json");
			params.put("attachment", new File(filePath));
			AsyncHttpUtil.post("http://api.app-host.example//media/upload.php", params, new RemindSubmitResponseHandler(this, remind));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The frame animation is the background of recordAnimView; it is fetched once and cached in
	 * recordAnim.
	 */
	void setAnimating(boolean doAnimation) {
		if (recordAnim == null) {
			recordAnim = (AnimationDrawable) recordAnimView.getBackground();
		}
		if (doAnimation) {
			recordAnim.start();
		} else {
			recordAnim.stop();
		}
	}

	/**
	 * Resets the start time and schedules a tick task that runs at once and then every 1000 ms on
	 * the Timer's own thread.
	 */
	private void startTimer() {
		recordStartTime = System.currentTimeMillis();
		if (recordTimer == null) {
			recordTimer = new Timer();
		}
		recordTimer.scheduleAtFixedRate(new RemindRepeatTimerTask(this), 0, 1000);
	}

	final void stopTimer() {
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
	}

	/**
	 * Each wheel's adapter starts at 0, so the item index equals the value: 14:30 selects item 14
	 * and item 30. Cyclic wheels let 23 roll on to 00. Both wheels share one scrolling listener.
	 */
	public void showTime(Calendar calendar) {
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		/** 设置小时 **/
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hourWheel.setCurrentItem(hour);
		hourWheel.setLabel("");
		hourWheel.setCyclic(true);

		/** 设置分钟 **/
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minuteWheel.setCurrentItem(minute);
		minuteWheel.setLabel("");
		minuteWheel.setCyclic(true);

		RemindRepeatTimeWheelListener listener = new RemindRepeatTimeWheelListener(this);
		hourWheel.addScrollingListener(listener);
		minuteWheel.addScrollingListener(listener);

	}

	/** 更新进度条 **/
	Handler uiHandler = new Handler();
	/**
	 * The progress updater and uiHandler are both built with this activity at construction time.
	 */
	Runnable progressUpdater = new RemindRepeatProgressUpdater(this);

	Handler messageHandler = new RemindRepeatHandler(this);

	/** 长度转换成时分秒 **/
	String formatDuration(long seconds) {
		long h = 0;
		long m = seconds / 60;
		long s = seconds % 60;
		if (m >= 60) {
			h = m / 60;
		}
		m = m - h * 60;
		return String.format("%1$02d:%2$02d", m, s);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Ignores events with no readings or from any other sensor type.
		if (event.values == null || event.values.length <= 0 || event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
			return;
		}
		System.out.println("proximity:" + event.values[0]);
		// One keyguard lock and one wake lock for the screen: only the object that took a lock undoes it.
		if (wakeLock == null) {
			KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
			kl = km.newKeyguardLock("oral");
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "oral");
			// With reference counting off, several near readings in a row followed by one far
			// reading still release the lock fully.
			wakeLock.setReferenceCounted(false);
		}
		if (proximitySensor == null) {
			return;
		}
		audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		// A reading below the sensor's maximum range means something is near, so audio switches to
		// communication mode (with in-call mode as the fallback if that throws), the keyguard is held
		// off and a wake lock is taken. When nothing is near, audio goes back to normal mode and the
		// keyguard and the wake lock are given back.
		if (event.values[0] < proximitySensor.getMaximumRange()) {
			if (audioManager != null) {
				try {
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				} catch (Exception e) {
					audioManager.setMode(AudioManager.MODE_IN_CALL);
				}
			}
			kl.disableKeyguard();
			wakeLock.acquire();
		} else {
			if (audioManager != null) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
			kl.reenableKeyguard();
			wakeLock.release();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and the catch absorbs it so super.onDestroy still runs.
		try {
			if (replyReceiver != null) {
				unregisterReceiver(replyReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	    protected void onPause() {
	        // Removing the listener stops proximity events, and so any audio mode and lock
	        // changes, while the screen is paused.
	        if (sensorManager != null) {
	            if (proximitySensor != null) {
	            	//首先要取消监听器
	            	sensorManager.unregisterListener(this, proximitySensor);
	            }
	        }
	        if (audioRecorder != null) {
	            audioRecorder.stop();
	        }
	        super.onPause();
	    }
	
	@Override
	protected void onResume() {
		// The listener is registered only when both the manager and the sensor were found in
		// onCreate; onSensorChanged fetches the audio manager again on each event.
		if (sensorManager != null) {
			if (audioManager == null) {
				audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
			}
			if (proximitySensor != null) {
				sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		super.onResume();
    }
}
