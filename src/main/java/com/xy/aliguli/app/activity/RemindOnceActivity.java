package com.xy.aliguli.app.activity;

import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.xy.aliguli.app.view.wheel.WheelView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.UUID;

/**
 * 一次性提醒：日期、时间、录音和备注，以DATE=发送给手表
 */
public class RemindOnceActivity extends BaseActivity {

	private TextView titleText;
	private Button rightButton;
	private ImageView leftImage;
	private RelativeLayout playLayout;
	RelativeLayout recordLayout;
	LinearLayout contentLayout, recordingView;
	ImageView deleteView, recordStateView;
	Button recordButton;
	TextView durationText, tipsText;
	SeekBar progressBar;
	EditText remarkEdit;
	WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;
	String userId, recordFilePath;
	String remindDate = "", remindTime = "";
	RemindEntity remindEntity;
	boolean isEdit = false;
	private Timer recordTimer = null;
	long recordStartTime = 0;
	boolean recordTimeout = false;
	float moveX, moveY, downX, downY;
	int heartbeatCount = 0;
	AudioController audioRecorder;
	RemindOnceReplyReceiver replyReceiver;
	IntentFilter replyFilter;
	ArrayList discardedFiles = new ArrayList();
	private AnimationDrawable recordAnim;

	/** 更新进度条 **/
	Handler uiHandler = new Handler();
	Runnable progressUpdater = new RemindOnceProgressUpdater(this);

	Handler messageHandler = new RemindOnceHandler(this);

	/**
	 * With the "remind" extra the screen edits that reminder: its date, time, clip and remark are
	 * shown, and saving updates it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_once);
		userId = app.getPersonInfo().getUsername(this);
		remindEntity = (RemindEntity) getIntent().getSerializableExtra("remind");
		if (remindEntity != null) {
			isEdit = true;
		}
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(R.string.new_remind);
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setText(R.string.complete);
		leftImage = (ImageView) findViewById(R.id.public_titlebar_image_left);
		yearWheel = (WheelView) findViewById(R.id.years);
		monthWheel = (WheelView) findViewById(R.id.months);
		dayWheel = (WheelView) findViewById(R.id.day);
		hourWheel = (WheelView) findViewById(R.id.hour);
		minuteWheel = (WheelView) findViewById(R.id.minute);
		recordLayout = (RelativeLayout) findViewById(R.id.rl_record);
		playLayout = (RelativeLayout) findViewById(R.id.play);
		deleteView = (ImageView) findViewById(R.id.delete);
		durationText = (TextView) findViewById(R.id.record_lenght);
		progressBar = (SeekBar) findViewById(R.id.record_progress);
		progressBar.setEnabled(false);
		contentLayout = (LinearLayout) findViewById(R.id.ll_remark);
		remarkEdit = (EditText) findViewById(R.id.remark);
		recordButton = (Button) findViewById(R.id.recording_btn);
		recordingView = (LinearLayout) findViewById(R.id.ll_record_layout);
		recordStateView = (ImageView) findViewById(R.id.iv_recording_anim);
		tipsText = (TextView) findViewById(R.id.tv_contant);
		// The controller is shared, so a player left from earlier playback is detached first.
		audioRecorder = AudioController.getInstance();
		audioRecorder.setPlayer(null);

		Calendar calendar = Calendar.getInstance();
		if (isEdit) {
			String[] date = remindEntity.getDate().split("-");
			String[] time = remindEntity.getTime().split(":");
			calendar.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]),
					Integer.parseInt(time[0]), Integer.parseInt(time[1]));
			recordFilePath = remindEntity.getLocalUrl();
			recordButton.setVisibility(View.GONE);
			recordLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			deleteView.setVisibility(View.VISIBLE);
			if (!StringUtils.isNullOrEmpty(remindEntity.getRemark())) {
				remarkEdit.setText(remindEntity.getRemark());
			}
		}
		yearWheel.setAdapter(new NumericWheelAdapter(1935, 2035));
		yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - 1935);
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
		monthWheel.setCyclic(true);
		dayWheel.setAdapter(new NumericWheelAdapter(1, getDaysOfMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1), "%02d"));
		dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		dayWheel.setCyclic(true);
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		hourWheel.setCyclic(true);
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE));
		minuteWheel.setCyclic(true);
		String[] times = formatDateTime(String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(calendar.get(Calendar.MONTH) + 1),
				String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)),
				String.valueOf(calendar.get(Calendar.MINUTE))).split(",");
		remindDate = times[0];
		remindTime = times[1];

		RemindOnceDateWheelListener dateListener = new RemindOnceDateWheelListener(this);
		yearWheel.addScrollingListener(dateListener);
		monthWheel.addScrollingListener(dateListener);
		dayWheel.addScrollingListener(dateListener);
		RemindOnceTimeWheelListener timeListener = new RemindOnceTimeWheelListener(this);
		hourWheel.addScrollingListener(timeListener);
		minuteWheel.addScrollingListener(timeListener);

		leftImage.setOnClickListener(new RemindOnceCloseClickListener(this));
		rightButton.setOnClickListener(new RemindOnceSaveClickListener(this));
		recordButton.setOnTouchListener(new RemindOnceRecordTouchListener(this));
		playLayout.setOnClickListener(new RemindOncePlayClickListener(this));
		deleteView.setOnClickListener(new RemindOnceDeleteClickListener(this));
	}

	/** month is 1 to 12. */
	int getDaysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, month - 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** "y-m-d,h:m" without padding, e.g. "2030-3-5,9:7". */
	String formatDateTime(String year, String month, String day, String hour, String minute) {
		return year + "-" + month + "-" + day + "," + hour + ":" + minute;
	}

	/** 长度转换成分秒 **/
	String getCountdownText(long seconds) {
		return String.format("%1$02d:%2$02d", seconds / 60, seconds % 60);
	}

	/**
	 * Each recording gets a new random .amr file under the media directory; the timer sends 1001
	 * every second from now.
	 */
	void startRecord() {
		recordStateView.setVisibility(View.VISIBLE);
		try {
			setRecording(true);
			recordStartTime = System.currentTimeMillis();
			if (recordTimer == null) {
				recordTimer = new Timer();
			}
			recordTimer.scheduleAtFixedRate(new RemindOnceTimerTask(this), 0, 1000);
			recordFilePath = StoragePaths.getMediaDir() + File.separator + UUID.randomUUID().toString() + ".amr";
			audioRecorder.setFilePath(recordFilePath);
			audioRecorder.startRecording();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A clip under one second is dropped with a toast; otherwise 100 shows its length and 101
	 * swaps the record button for it.
	 */
	void stopRecord() {
		try {
			audioRecorder.stopRecording();
			setRecording(false);
			resetRecord();
			if ((System.currentTimeMillis() - recordStartTime) / 1000 < 1) {
				showToastResId(R.string.oral_message_under_time);
			} else {
				messageHandler.sendEmptyMessage(100);
				messageHandler.sendEmptyMessage(101);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		recordStateView.setVisibility(View.GONE);
	}

	void setRecording(boolean recording) {
		if (recordAnim == null) {
			recordAnim = (AnimationDrawable) recordStateView.getBackground();
		}
		if (recording) {
			recordAnim.start();
		} else {
			recordAnim.stop();
		}
	}

	/** A cancelled Timer cannot schedule again, so it is dropped. */
	void resetRecord() {
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
	}

	void uploadRemind(String filePath, RemindEntity remind) {
		showLoading(getString(R.string.uploading));
		try {
			RequestParams params = new RequestParams();
			params.put("username", userId);
			params.put("mediatype", "audio");
			params.put("format", "json");
			params.put("attachment", new File(filePath));
			AsyncHttpUtil.post("http://api.app-host.example//media/upload.php", params, new RemindOnceSaveResponseHandler(this, remind));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (replyReceiver != null) {
				unregisterReceiver(replyReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
