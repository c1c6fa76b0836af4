/*
 * Updates the one-time reminder screen on the main thread according to the message code. 100 shows
 * the recording and content areas with the elapsed time, and 101 switches between the record
 * button and the recorded-clip row. 103 resets the progress bar after playback, and 1001, sent by
 * the recording timer task, updates the countdown tip and ends recording at 20 seconds.
 */
package com.xy.aliguli.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.DimensionUtils;

class RemindOnceHandler extends Handler {

	final RemindOnceActivity activity;

	RemindOnceHandler(RemindOnceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			activity.recordLayout.setVisibility(View.VISIBLE);
			activity.contentLayout.setVisibility(View.VISIBLE);
			if (activity.recordStartTime != 0) {
				long time = System.currentTimeMillis() - activity.recordStartTime;
				// Elapsed whole seconds are padded to two digits after a fixed "00:", e.g. 7400 ms
				// gives 00:07 and 12 000 ms gives 00:12.
				String timeStr = "00:"+ (time / 1000 >= 10 ? (time / 1000) : ("0" + time / 1000));
				activity.durationText.setText(timeStr);
				activity.progressBar.setProgress(0);
			}
			break;
		case 101:
			// The record button's visibility picks the direction. If it is visible, a clip now
			// exists, so the clip row appears and content sits directly below it with no margin.
			// Otherwise content moves back under the date with a 10 dp top margin.
			if (activity.recordButton.getVisibility() == View.VISIBLE) {
				activity.recordButton.setVisibility(View.GONE);
				activity.recordLayout.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);
				lp.addRule(RelativeLayout.BELOW, R.id.rl_record);
				activity.contentLayout.setLayoutParams(lp);
				activity.deleteView.setVisibility(View.VISIBLE);
			} else {
				activity.deleteView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, DimensionUtils.dpToPx(activity, 10), 0, 0);
				lp.addRule(RelativeLayout.BELOW, R.id.date);
				activity.contentLayout.setLayoutParams(lp);
				activity.recordButton.setVisibility(View.VISIBLE);
				activity.recordLayout.setVisibility(View.GONE);
			}
			break;
		case 103:
			// 播放完成修改进度条图标
			activity.progressBar.setThumb(activity.getResources().getDrawable(R.drawable.remind_progress_play));
			activity.progressBar.setProgress(0);
			break;
		case 1001:
			// Timer ticks do nothing while recordStartTime is 0.
			if (activity.recordStartTime != 0) {
				long time = System.currentTimeMillis() - activity.recordStartTime;
				activity.tipsText.setText(R.string.cancel_tips);
				// From the fifteenth second the tip shows the remaining seconds, e.g. 17 s elapsed
				// passes 3 to getCountdownText.
				if(time / 1000 > 14){
					activity.tipsText.setText(activity.getCountdownText(20-(time / 1000)));
				}
				// recordTimeout makes the touch listener's next release return early, because
				// stopRecord already runs here.
				if (time / 1000 >= 20) {
					activity.recordButton.setPressed(false);
					activity.recordTimeout = true;
					activity.stopRecord();
				}
			}
			break;
		}
	}
}
