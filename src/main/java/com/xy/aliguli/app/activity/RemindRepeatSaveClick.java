/*
 * Validates and builds a reminder for upload. It needs an IMEI on the app's old info and a
 * readable recording at filePath, and shows a distinct toast for each missing piece. A new
 * reminder gets a fresh entity with action "1"; in edit mode the existing remindEntity is updated.
 * Either way the entity is passed to uploadAudio with the file path.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.entity.RemindEntity;
import com.xy.aliguli.app.util.StringUtils;

import java.io.File;

class RemindRepeatSaveClick implements View.OnClickListener {

	final RemindRepeatActivity activity;
	
	RemindRepeatSaveClick(RemindRepeatActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.app.getOldInfo() == null
				|| StringUtils.isNullOrEmpty(activity.app.getOldInfo().getImei())) {
			activity
					.showToastResId(R.string.oral_no_old_imei);
		} else {
			if (StringUtils.isNullOrEmpty(activity.filePath)) {
				activity
						.showToastResId(R.string.remind_voice_null);
			} else {
				File voiceFile = new File(activity.filePath);
				if (voiceFile.exists() && voiceFile.canRead()) {
					// 录音为新增
					if (!activity.isEditMode) {
						RemindEntity entity = new RemindEntity();
						entity.setAction("1");
						// The message id is the current time in milliseconds, as a string.
						entity.setMsgId(System.currentTimeMillis() + "");
						entity.setUserId(activity.username);
						entity.setImei(activity.app.getOldInfo().getImei());
						entity.setTime(activity.remindTime);
						// Brackets and spaces are stripped from weeks' text, so a list that prints
						// as "[1, 3, 5]" is stored as "1,3,5".
						entity.setWeek(activity.weeks.toString()
								.replace("[", "")
								.replace("]", "")
								.replace(" ", ""));
						entity.setLocalUrl(activity.filePath);
						entity.setRemark(activity.remarkEdit.getText()
								.toString());

						activity.remindEntity = entity;
					} else {
						// 录音为修改
						activity.remindEntity.setTime(activity.remindTime);
						// Edit mode requires remindEntity to be set already. Only time, week,
						// local path and remark change; action, message id, user and IMEI keep
						// their earlier values.
						activity.remindEntity.setWeek(activity.weeks
								.toString().replace("[", "").replace("]", "")
								.replace(" ", ""));
						activity.remindEntity.setLocalUrl(activity.filePath);
						activity.remindEntity.setRemark(activity.remarkEdit
								.getText().toString());
					}

					// remindEntity is now set in both branches, so the upload always carries the
					// entity just built or edited.
					activity.uploadAudio(activity.filePath,
							activity.remindEntity);
				} else {
					activity.showToastResId(R.string.remind_voice_error);
				}
			}
		}
	}
}
