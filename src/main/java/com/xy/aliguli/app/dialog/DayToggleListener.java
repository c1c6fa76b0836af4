/*
 * Toggles one weekday in a RepeatDialog's working selection and keeps that day's checkbox in step.
 */
package com.xy.aliguli.app.dialog;

import android.view.View;

class DayToggleListener implements View.OnClickListener {
    final RepeatDialog repeatDialog;
    /**
     * Index "0" to "6" as a String, matching the String entries of tempDays and the position in
     * dayCheckBoxes.
     */
    private final String dayIndex;

	DayToggleListener(RepeatDialog repeatDialog, String dayIndex) {
		this.repeatDialog = repeatDialog;
		this.dayIndex = dayIndex;
	}

	@Override
    public void onClick(View v) {

		// contains and remove(Object) compare by String value, so a day added earlier by
		// setSelectedDays is found again here.
		if(!repeatDialog.tempDays.contains(dayIndex)){
			repeatDialog.tempDays.add(dayIndex);
			repeatDialog.dayCheckBoxes[Integer.parseInt(dayIndex)].setChecked(true);
		}else{
			repeatDialog.tempDays.remove(dayIndex);
			repeatDialog.dayCheckBoxes[Integer.parseInt(dayIndex)].setChecked(false);
		}
		
		System.out.println("tempValue:"+repeatDialog.tempDays.size());
		
    }
}
