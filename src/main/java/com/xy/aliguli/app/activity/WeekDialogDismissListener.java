/*
 * When the repeat dialog closes, copies its selected days into the activity's weeks and sends
 * message 102 to messageHandler. The cast requires the dismissed dialog to be a RepeatDialog.
 */
package com.xy.aliguli.app.activity;

import android.content.DialogInterface;

import com.xy.aliguli.app.dialog.RepeatDialog;

class WeekDialogDismissListener implements DialogInterface.OnDismissListener {
	
	final RemindRepeatWeekClick listener;
	
	WeekDialogDismissListener(RemindRepeatWeekClick listener) {
		super();
		this.listener = listener;
	}

	public void onDismiss(DialogInterface dialog) {
		listener.activity.weeks = ((RepeatDialog) dialog).getSelectedDays();
		listener.activity.messageHandler.sendEmptyMessage(102);
	}
}
