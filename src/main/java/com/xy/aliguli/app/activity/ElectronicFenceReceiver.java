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
		if (activity.fenceDialog != null && activity.fenceDialog.isShowing()) {
			activity.fenceDialog.dismiss();
		}
		if (activity.app.getCurrentOldInfo() != null) {
			activity.preferences.put("electronic_fence_tips", false);
			activity.fenceDialog = DialogUtils.showRadioDialog(activity, null, new String[] { activity.getText(R.string.electronic_fence_tips).toString(), new StringBuilder().append(activity.getText(R.string.electronic_fence_content)).append(StringUtils.isNullOrEmpty(activity.app.getCurrentOldInfo().getNickname()) ? "他/她" : activity.app.getCurrentOldInfo().getNickname()).append(activity.getText(R.string.electronic_fence_content2)).toString(), },
					null, true, new ElectronicFenceClickListener(ElectronicFenceReceiver.this));
		}
	}
}
