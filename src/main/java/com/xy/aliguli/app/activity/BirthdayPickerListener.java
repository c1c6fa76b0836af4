/*
 * Stores the date picked in a DatePickerDialog on OldInfoActivity, keeping the picker's zero-based
 * month, then sends empty message 100 to the activity's handler.
 */
package com.xy.aliguli.app.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class BirthdayPickerListener implements DatePickerDialog.OnDateSetListener {
	final OldInfoActivity activity;

	BirthdayPickerListener(OldInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month,
			int dayOfMonth) {
		activity.currentYear = year;
		activity.currentMonth = month;
		activity.currentDay = dayOfMonth;

		activity.handler.sendEmptyMessage(100);
	}
}
