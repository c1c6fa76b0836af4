/*
 * Reports a tapped row of the list sheet to the caller after closing the sheet.
 */
package com.xy.aliguli.app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

class RadioItemClickListener implements View.OnClickListener {
	private final Dialog dialog;
	private final OnItemChosenListener listener;
	private final int index;
	private final TextView itemView;

	RadioItemClickListener(Dialog dialog, OnItemChosenListener listener,
			int index, TextView itemView) {
		this.dialog = dialog;
		this.listener = listener;
		this.index = index;
		this.itemView = itemView;
	}

	@Override
    public void onClick(View v) {

		// The sheet is already dismissed when onItemChosen runs; the text passed on is read from
		// the row at click time.
		dialog.dismiss();
    	listener.onItemChosen(index, itemView.getText().toString());
    }
}
