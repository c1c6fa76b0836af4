/*
 * Default ok handler for the list sheet: it closes the dialog and does nothing else.
 */
package com.xy.aliguli.app.dialog;

import android.app.Dialog;
import android.view.View;

class OkDismissListener implements View.OnClickListener {
	private final Dialog dialog;

	OkDismissListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {

		dialog.dismiss();
	}
}
