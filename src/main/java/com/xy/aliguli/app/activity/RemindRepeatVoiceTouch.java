package com.xy.aliguli.app.activity;

import android.view.MotionEvent;
import android.view.View;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.StringUtils;

class RemindRepeatVoiceTouch implements View.OnTouchListener {

	final RemindRepeatActivity activity;
	
	RemindRepeatVoiceTouch(RemindRepeatActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Press starts recording and release stops it. A release more than 30 px above the press point
	 * cancels it.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.tipText.setVisibility(View.VISIBLE);
			activity.moveX = activity.downX = event.getX();
			activity.moveY = activity.downY = event.getY();
			// Stops any playback first so recording and playback don't overlap.
			if (activity.audioRecorder != null)
				activity.audioRecorder.stop();

			if (activity.app.getOldInfo() == null
					|| StringUtils.isNullOrEmpty(activity.app.getOldInfo().getImei())) {
				activity
						.showToastResId(R.string.oral_no_old_imei);
				return true;
			}
			activity.startRecording();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.tipText.setVisibility(View.GONE);
			if (activity.app.getOldInfo() == null
					|| StringUtils.isNullOrEmpty(activity.app.getOldInfo().getImei())) {
				return true;
			}
			// A release while recordTimeout is set only clears the flag and returns.
			if (activity.recordTimeout) {
				activity.recordTimeout = false;
				return true;
			}
			// moveX and moveY hold the last ACTION_MOVE position (the press point if none came). The
			// cancel path stops the recorder directly instead of going through stopRecording.
			if (activity.moveY - activity.downY < 0
					&& Math.abs(activity.moveY - activity.downY) > 30) {
				try {

					if (activity.audioRecorder != null)
						activity.audioRecorder.stopRecording();
					activity.setAnimating(false);
					activity.stopTimer();
				} catch (Exception e) {
					e.printStackTrace();
				}
				activity.tipText.setVisibility(View.GONE);
				activity.recordAnimView.setVisibility(View.GONE);
			} else {
				activity.stopRecording();
			}
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			activity.moveX = event.getX();
			activity.moveY = event.getY();
		}
		// Always consumes the event so later MOVE and UP events keep arriving.
		return true;
	}
}
