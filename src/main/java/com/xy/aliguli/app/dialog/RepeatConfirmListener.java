/*
 * Commits the weekdays toggled in a RepeatDialog and closes it, but refuses an empty selection.
 */
package com.xy.aliguli.app.dialog;

import android.view.View;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.CustomToast;

class RepeatConfirmListener implements View.OnClickListener {
    final RepeatDialog repeatDialog;

	RepeatConfirmListener(RepeatDialog repeatDialog) {
		this.repeatDialog = repeatDialog;
	}

	@Override
    public void onClick(View v) {
    	
    	// With no day chosen, confirmedDays keeps its old content, a toast shows the date_null
    	// text, and the dialog stays open.
    	if(repeatDialog.tempDays.size() > 0){
    		// Clearing and then adding replaces the committed list in place, so a list obtained
    		// earlier from getSelectedDays sees the new days.
    		repeatDialog.confirmedDays.clear();
    		repeatDialog.confirmedDays.addAll(repeatDialog.tempDays);
    		
    		repeatDialog.dismiss();
    	}
    	else{
    		new CustomToast(repeatDialog.context).showMessage(repeatDialog.context.getText(R.string.date_null).toString());
    	}
    	
    }
}
