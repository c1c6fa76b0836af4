/*
 * Builds a RepeatDialog preselected with the activity's current weeks. Its dismiss listener copies
 * the chosen days back when the dialog closes.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

import com.xy.aliguli.app.dialog.RepeatDialog;

class RemindRepeatWeekClick implements View.OnClickListener {

	final RemindRepeatActivity activity;

	RemindRepeatWeekClick(RemindRepeatActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(View v) {
		final RepeatDialog dlg = new RepeatDialog(activity);
		dlg.setSelectedDays(activity.weeks);
		dlg.setOnDismissListener(new WeekDialogDismissListener(this));
	}

}
