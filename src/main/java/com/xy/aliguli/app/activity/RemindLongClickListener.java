/*
 * Shows a menu built from the remind_dialog string array for the long-pressed reminder, and passes
 * the choice with its position to RemindActionDialogListener. Returning true consumes the long
 * press, so no ordinary item click follows it.
 */
package com.xy.aliguli.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.xy.aliguli.app.R;

class RemindLongClickListener implements AdapterView.OnItemLongClickListener {

	final RemindListActivity activity;

	RemindLongClickListener(RemindListActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		new AlertDialog.Builder(activity)
		.setTitle(R.string.remind_dialog_title)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setItems(
				activity.getResources().getStringArray(
						R.array.remind_dialog),
						new RemindActionDialogListener(this, position)).create()
		.show();
		return true;
	}
}
