/*
 * Handles broadcasts on behalf of one BaseActivity. Every broadcast first dismisses the activity's
 * showing alert dialog. A location-tips action shows the fence tips dialog once and clears its
 * preference flag. A received chat message whose group id differs from the current oldInfo IMEI
 * shows a toast naming the other account. A connectivity change with no network shows an error
 * toast. BaseActivity registers only the first two actions.
 */
package com.xy.aliguli.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.xy.aliguli.app.dialog.DialogUtils;
import com.xy.aliguli.app.entity.MessageEntity;
import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.util.NetworkChecker;
import com.xy.aliguli.app.util.NetworkType;
import com.xy.aliguli.app.util.StringUtils;

import java.util.ArrayList;

public class ActionReceiver extends BroadcastReceiver {

	final BaseActivity activity;

	ActionReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		// Any open alert is closed on every broadcast, before the action is examined.
		if (activity.alertDialog != null) {
			if (activity.alertDialog.isShowing()) {
				activity.alertDialog.dismiss();
			}
		}
		String action = intent.getAction();
		if (action.equals("com.aliguli.ACTION_LOCATION_TIPS")) {
			if (activity.app.getOldInfo() != null) {
				// The flag is cleared here so BaseActivity.onResume does not show the same tips
				// dialog again.
				activity.settings.putBoolean("electronic_fence_tips", false);
				// The second line joins two resource texts around the oldInfo nickname, with a
				// fixed pronoun used when the nickname is empty.
				activity.alertDialog = DialogUtils.showRadioDialog(activity, null, 
						new String[] { activity.getText(R.string.electronic_fence_tips).toString(), activity.getText(R.string.electronic_fence_content) + (StringUtils.isNullOrEmpty(activity.app.getOldInfo().getNickname()) ? "他/她" : activity.app.getOldInfo().getNickname()) + activity.getText(R.string.electronic_fence_content2).toString() },
						null, true, new FenceTipsClickListener(this));
			}
		} else if (action.equals("com.aliguli.im.MESSAGE_RECEIVED")) {
			if (activity.app.getOldInfo() != null) {
				if (!StringUtils.isNullOrEmpty(activity.app.getOldInfo().getImei())) {
					MessageEntity entity = (MessageEntity) intent.getExtras().getSerializable("message");
					// Messages for the currently selected IMEI are ignored here; only other groups
					// produce a toast.
					if (!entity.getGroupId().equals(activity.app.getOldInfo().getImei())) {
						String who = "";
						// The loop does not break, so the last matching entry supplies the name;
						// with no match, who stays empty and the toast shows only the resource
						// text.
						for (OldInfoEntity info : (ArrayList<OldInfoEntity>) activity.app.oldInfos) {
							if (info.getImei().equals(entity.getGroupId())) {
								who = !StringUtils.isNullOrEmpty(info.getNickname(info.getImei())) ? info.getNickname(info.getImei()) : info.getImei();
							}
						}
						activity.showToastMessage(who + activity.getString(R.string.msg_other_account));
						return;
					}
				}
			}
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			NetworkChecker checker = new NetworkChecker(activity);
			NetworkType networkType = checker.getNetworkType();

			if (networkType == NetworkType.NONE) {
				activity.showToastResId(R.string.network_error);
			}
		}
	}
}
