/*
 * Implements press-to-record on the record button. A press starts recording, and each move records
 * the finger position. A release either cancels, when the finger ended more than 30 px above where
 * it went down, or saves through stopRecord. Every event is consumed.
 */
package com.xy.aliguli.app.activity;

import android.view.MotionEvent;
import android.view.View;

import com.xy.aliguli.app.R;

class RemindOnceRecordTouchListener implements View.OnTouchListener {

	final RemindOnceActivity activity;

	RemindOnceRecordTouchListener(RemindOnceActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.recordingView.setVisibility(View.VISIBLE);
			// Kept so the up branch can compare it with the last move position, which starts here.
			activity.moveX = activity.downX = event.getX();
			activity.moveY = activity.downY = event.getY();
			// 如果正在播放语音则先停止
			if (activity.audioRecorder != null) {
				activity.audioRecorder.stop();
			}
			// Without an IMEI on the old info, a press only shows a toast and the matching release
			// returns below, so no recording starts.
			if (activity.app.getOldInfo() == null
					|| com.xy.aliguli.app.util.StringUtils
							.isNullOrEmpty(activity.app.getOldInfo().getImei())) {
				activity.showToastResId(R.string.oral_no_old_imei);
				return true;
			}
			activity.startRecord();// 开始录音
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.recordingView.setVisibility(View.GONE);
			if (activity.app.getOldInfo() == null
					|| com.xy.aliguli.app.util.StringUtils
							.isNullOrEmpty(activity.app.getOldInfo().getImei())) {
				return true;
			}
			// The handler set this when the 20 s limit already stopped recording, so this release
			// only clears the flag.
			if (activity.recordTimeout) {
				activity.recordTimeout = false;
				return true;
			}
			// 上滑取消录音
			if (activity.moveY - activity.downY < 0f
					&& Math.abs(activity.moveY - activity.downY) > 30f) {
				try {
					if (activity.audioRecorder != null) {
						activity.audioRecorder.stopRecording();
					}
					activity.setRecording(false);
					activity.resetRecord();
				} catch (Exception e) {
					e.printStackTrace();
				}
				activity.recordStateView.setVisibility(View.GONE);
			} else {// 保存录音文件
				activity.stopRecord();
			}
		}
		// Each move updates moveY, so the up branch compares the last finger position with the
		// down position.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			activity.moveX = event.getX();
			activity.moveY = event.getY();
		}
		return true;
	}
}
