/*
 * Closes the RepeatDialog without copying tempDays into confirmedDays, so the committed days stay
 * as they were.
 */
package com.xy.aliguli.app.dialog;

import android.view.View;

class RepeatCancelListener implements View.OnClickListener {
    final RepeatDialog repeatDialog;

	RepeatCancelListener(RepeatDialog repeatDialog) {
		this.repeatDialog = repeatDialog;
	}

	@Override
    public void onClick(View v) {

		repeatDialog.dismiss();
    	
    }
}
