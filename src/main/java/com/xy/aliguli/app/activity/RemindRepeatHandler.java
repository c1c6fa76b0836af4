/*
 * Drives the repeating reminder screen according to the message code. 100 shows the recording area
 * with the elapsed time, and 101 swaps the record button and the clip row. 103 resets the playback
 * progress, and 1001 enforces the 20 second recording limit. 102 writes the chosen repeat weekdays
 * into repeatText.
 */
package com.xy.aliguli.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.DimensionUtils;

import java.util.Collections;

class RemindRepeatHandler extends Handler {

	final RemindRepeatActivity activity;

	RemindRepeatHandler(RemindRepeatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			activity.recordLayout.setVisibility(View.VISIBLE);
			activity.remarkLayout.setVisibility(View.VISIBLE);
			if (activity.recordStartTime != 0) {
				long time = System.currentTimeMillis() - activity.recordStartTime;
				// Same fixed "00:" format, e.g. 4000 ms gives 00:04 and 12 300 ms gives 00:12.
				String timeStr = "00:"+ (time / 1000 >= 10 ? (time / 1000) : ("0" + time/ 1000));
				activity.recordLengthText.setText(timeStr);
				activity.progressBar.setProgress(0);
			}
			break;
		case 101:
			// A visible button means a clip was just recorded, so the remark goes directly under
			// the clip row. Otherwise the remark returns under the repeat row with a 10 dp top
			// margin.
			if (activity.recordButton.getVisibility() == View.VISIBLE) {
				activity.recordButton.setVisibility(View.GONE);
				activity.recordLayout.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);
				lp.addRule(RelativeLayout.BELOW, R.id.rl_record);
				activity.remarkLayout.setLayoutParams(lp);
				activity.deleteImage.setVisibility(View.VISIBLE);
			} else {
				activity.deleteImage.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, DimensionUtils.dpToPx(activity, 10), 0, 0);
				lp.addRule(RelativeLayout.BELOW, R.id.rl_repeat);
				activity.remarkLayout.setLayoutParams(lp);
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
			if (activity.recordStartTime != 0) {
				long time = System.currentTimeMillis() - activity.recordStartTime;

				activity.tipText.setText(R.string.cancel_tips);
				// From second 15 the tip counts down, e.g. 16 s elapsed shows 00:04; at 20 s recording
				// stops.
				if(time / 1000 > 14){
					activity.tipText.setText(activity.formatDuration(20-(time / 1000)));
				}
				// The pressed state is cleared and recordTimeout is set before stopRecording, so
				// the limit, not a release, ends this recording.
				if (time / 1000 >= 20) {
					activity.recordButton.setPressed(false);
					activity.recordTimeout = true;
					activity.stopRecording();
				}
			}
			break;
		case 102:
			// weeks holds weekday indices as strings; seven or more entries show the every-day
			// text instead of names.
			if (activity.weeks.size() > 6) {
				activity.repeatText.setText(R.string.repeat_everday);
			} else {
				// Indices are sorted numerically and each one picks a name from the repeat_date
				// array, e.g. weeks "3","1" gives the names at 1 and 3, joined by commas.
				Collections.sort(activity.weeks,new RepeatDateComparator(this));
				String[] dates = activity.getResources().getStringArray(R.array.repeat_date);
				String str = "";
				for (int i = 0; i < activity.weeks.size(); i++) {
					str = str + dates[Integer.parseInt((String) activity.weeks.get(i))] + ",";
				}
				// Removes the trailing comma added after the last name.
				str = str.substring(0, str.length() - 1);
				activity.repeatText.setText(str);
			}
		}
	}
}
