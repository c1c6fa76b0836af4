/*
 * Validates and submits the one-time reminder. It needs an IMEI on the old info, a readable
 * recording file and a date and time in the future. It then builds a new RemindEntity, or updates
 * the one being edited, and passes the entity and file to uploadRemind.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.entity.RemindEntity;
import com.xy.aliguli.app.util.StringUtils;

import java.io.File;
import java.util.Calendar;

class RemindOnceSaveClickListener implements View.OnClickListener {

	final RemindOnceActivity activity;

	RemindOnceSaveClickListener(RemindOnceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.app.getOldInfo() == null || StringUtils.isNullOrEmpty(activity.app.getOldInfo().getImei())) {
			activity.showToastResId(R.string.oral_no_old_imei);
			return;
		}
		if (StringUtils.isNullOrEmpty(activity.recordFilePath)) {
			activity.showToastResId(R.string.remind_voice_null);
			return;
		} else {
			File remindAudioFile = new File(activity.recordFilePath);
			if (!remindAudioFile.exists() || !remindAudioFile.canRead()) {
				activity.showToastResId(R.string.remind_voice_error);
				return;
			}
		}
		Calendar nowCalendar = Calendar.getInstance();
		// set() below leaves seconds and milliseconds at their current values, and this instance
		// is created after nowCalendar, so a time in the current minute still passes the check.
		Calendar remindCalendar = Calendar.getInstance();
		// remindDate is read as year-month-day and remindTime as hour:minute, e.g. 2024-3-5 and
		// 8:30 give 5 March 2024 08:30, with the month lowered by one because Calendar months
		// start at 0.
		String[] date = activity.remindDate.split("-");
		remindCalendar.set(Integer.parseInt(date[0]), Integer.parseInt(date[1])- 1, Integer.parseInt(date[2]), Integer.parseInt(activity.remindTime.split(":")[0]), Integer.parseInt(activity.remindTime.split(":")[1]));
		if (nowCalendar.after(remindCalendar)) {
			activity.showToastResId(R.string.remind_time_out);
			return;
		}
		// A new entity gets action 1, the current milliseconds as msgId, and the user and IMEI.
		// When editing, only time, date, local file and remark change on the existing entity.
		if (!activity.isEdit) {
			RemindEntity remindEntity = new RemindEntity();
			remindEntity.setAction("1");
			remindEntity.setMsgId(System.currentTimeMillis()+"");
			remindEntity.setUserId(activity.userId);
			remindEntity.setImei(activity.app.getOldInfo().getImei());
			remindEntity.setTime(activity.remindTime);
			remindEntity.setDate(activity.remindDate);
			remindEntity.setLocalUrl(activity.recordFilePath);
			remindEntity.setRemark(activity.remarkEdit.getText().toString());
			activity.remindEntity = remindEntity;
		} else {
			activity.remindEntity.setTime(activity.remindTime);
			activity.remindEntity.setDate(activity.remindDate);
			activity.remindEntity.setLocalUrl(activity.recordFilePath);
			activity.remindEntity.setRemark(activity.remarkEdit.getText().toString());
		}
		activity.uploadRemind(activity.recordFilePath, activity.remindEntity);
	}
}
