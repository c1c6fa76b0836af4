package com.xy.aliguli.app.dialog;

import android.view.View;

class RepeatCancelListener implements View.OnClickListener {
    final RepeatDialog repeatDialog;

	RepeatCancelListener(RepeatDialog repeatDialog2) {
		repeatDialog = repeatDialog2;
	}

	@Override
    public void onClick(View v) {

		// Drops the edits; confirmedDays keeps the last accepted selection.
		repeatDialog.dismiss();
    	
    }
}
