/*
 * On each broadcast, replaces MainActivity's fence dialog with a new radio dialog. Its two lines
 * come from string resources and the current device's nickname, and ElectronicFenceClickListener
 * handles its click.
 */
package com.xy.aliguli.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.dialog.DialogUtils;
import com.xy.aliguli.app.util.StringUtils;

class ElectronicFenceReceiver extends BroadcastReceiver {
	final MainActivity activity;
	
	ElectronicFenceReceiver(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Dismissing the old dialog first keeps at most one fence dialog on screen when broadcasts
		// repeat.
		if (activity.fenceDialog != null && activity.fenceDialog.isShowing()) {
			activity.fenceDialog.dismiss();
		}
		// With no current device there is no IMEI or nickname to show, so nothing is displayed and
		// the tips flag is left as it is.
		if (activity.app.getOldInfo() != null) {
			activity.preferences.putBoolean("electronic_fence_tips", false);
			// A null or empty nickname falls back to the fixed placeholder text inside the
			// sentence.
			activity.fenceDialog = DialogUtils.showRadioDialog(activity, null, new String[] { activity.getText(R.string.electronic_fence_tips).toString(), activity.getText(R.string.electronic_fence_content) + (StringUtils.isNullOrEmpty(activity.app.getOldInfo().getNickname()) ? "他/她" : activity.app.getOldInfo().getNickname()) + activity.getText(R.string.electronic_fence_content2), },
					null, true, new ElectronicFenceClickListener(ElectronicFenceReceiver.this));
		}
	}
}
