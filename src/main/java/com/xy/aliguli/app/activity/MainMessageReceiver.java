/*
 * Handles three broadcast actions: incoming IM messages, new-version notices and connectivity
 * changes. An incoming message is recorded in app.pendingByGroup. If it belongs to the current
 * device, it updates the unread badge on tab 1, or clears stored notifications while that tab is
 * open. If it belongs to another device, it sets hasOtherMessage, signals HomeFragment and shows a
 * toast naming that device.
 */
package com.xy.aliguli.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.activity.callbacks.HomeFragment;
import com.xy.aliguli.app.entity.MessageEntity;
import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.util.CustomToast;
import com.xy.aliguli.app.util.NetworkChecker;
import com.xy.aliguli.app.util.NetworkType;
import com.xy.aliguli.app.util.StringUtils;

class MainMessageReceiver extends BroadcastReceiver {
	final MainActivity activity;
	
	MainMessageReceiver(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.aliguli.im.MESSAGE_RECEIVED")) {
			// The "message" extra must be a serializable MessageEntity, and its group id is
			// compared with the current device's IMEI.
			MessageEntity message = (MessageEntity) intent.getExtras().getSerializable("message");
			// 添加消息到未读列表
			activity.app.pendingByGroup.put(message.getGroupId(), message.getGroupId());
			// 如果消息属于当前的帐号，更新未读数
			if (activity.app.getOldInfo() != null && message.getGroupId().equals(activity.app.getOldInfo().getImei())) {
				// While tab 1 is not showing, the badge counts up; while it is showing, stored
				// notifications are cleared instead.
				if (activity.tabHost.getCurrentTab() != 1) {
					// When the badge is visible and holds a positive number, it is incremented in
					// place, e.g. "3" becomes "4". Otherwise the count is read back from
					// messageStore and the badge is made visible.
					if (MainActivity.tabViews.get(activity.tabTags[1]).getVisibility() == View.VISIBLE && !StringUtils.isNullOrEmpty(MainActivity.tabViews.get(activity.tabTags[1]).getText().toString()) && Integer.parseInt(MainActivity.tabViews.get(activity.tabTags[1]).getText().toString()) > 0) {
						MainActivity.tabViews.get(activity.tabTags[1]).setText(String.valueOf(Integer.parseInt(MainActivity.tabViews.get(activity.tabTags[1]).getText().toString()) + 1));
					} else {
						if (activity.messageStore != null) {
							// The count is keyed by both IMEI and username, so each account and
							// device pair has its own count.
							int unreadCount = activity.messageStore.countNotifications(activity.app.getOldInfo().getImei(), activity.username);
							MainActivity.tabViews.get(activity.tabTags[1]).setText(unreadCount + "");
							MainActivity.tabViews.get(activity.tabTags[1]).setVisibility(TextView.VISIBLE);
						}
					}
				} else {
					if (activity.messageStore != null && activity.app.getOldInfo() != null && !StringUtils.isNullOrEmpty(activity.app.getOldInfo().getImei())) {
						activity.messageStore.clearNotifications(activity.app.getOldInfo().getImei(), activity.username);
					}
				}
			} else {
				// A message for another device leaves the badge alone, sets the hasOtherMessage
				// flag and sends 107 to HomeFragment when its handler is set.
				activity.app.hasOtherMessage = true;
				if (HomeFragment.handler != null) {
					Message msg = new Message();
					msg.what = 107;
					HomeFragment.handler.sendMessage(msg);
				}
			}
			// A toast names the sender only when a current device exists and the message is for a
			// different device.
			if (activity.app.getOldInfo() != null && !StringUtils.isNullOrEmpty(activity.app.getOldInfo().getImei()) && !message.getGroupId().equals(activity.app.getOldInfo().getImei())) {
				String nickname = "";
				// The loop keeps the last match, and a device with an empty nickname is shown by
				// its IMEI. With no match, the toast shows only the resource text.
				for (OldInfoEntity oldInfo : (java.util.ArrayList<OldInfoEntity>) activity.app.oldInfos) {
					if (oldInfo.getImei().equals(message.getGroupId())) {
						nickname = !StringUtils.isNullOrEmpty(oldInfo.getNickname(oldInfo.getImei())) ? oldInfo.getNickname(oldInfo.getImei()) : oldInfo.getImei();
					}
				}
				new CustomToast(activity).showMessage(nickname + activity.getString(R.string.msg_other_account));
				return;
			}
		} else if (intent.getAction().equals("com.aliguli.ACTION_NEW_VERSION")) {
			// 收到新版本通知
			if (activity.tabHost.getCurrentTab() != 2 && activity.newVersionDot != null) {
				activity.newVersionDot.setVisibility(View.VISIBLE);
			}
		} else if (intent.getAction().equals("com.aliguli.im.MESSAGE_RECEIVED")) {

		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Only losing every network produces a toast; switches between network types stay
			// silent.
			if (new NetworkChecker(activity).getNetworkType() == NetworkType.NONE) {
				new CustomToast(activity).showMessage(activity.getString(R.string.network_error));
			}
		}
	}
}
