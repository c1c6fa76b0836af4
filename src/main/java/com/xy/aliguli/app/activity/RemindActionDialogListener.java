/*
 * Handles the choice made in a reminder's long-press menu. Choice 0 removes the reminder at the
 * stored position from the list and sets its action to "0". It then sends the reminder as an alarm
 * message through ImServiceCommands, deletes it from reminderStore and refreshes the adapter.
 * Choice 1 only closes the menu.
 */
package com.xy.aliguli.app.activity;

import android.content.DialogInterface;

import com.xy.aliguli.app.entity.RemindEntity;
import com.xy.aliguli.app.net.ImServiceCommands;
import com.xy.aliguli.app.net.ProtocolMessageBuilder;

//点击提醒项菜单
class RemindActionDialogListener implements DialogInterface.OnClickListener {

	final RemindLongClickListener listener;

	private final int position;

	RemindActionDialogListener(RemindLongClickListener listener, int position) {
		this.listener = listener;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RemindEntity entity;
		switch (which) {
		case 0:// 删除
			// The position was captured at long-press time, so it must still index the list when
			// the choice is made.
			entity = listener.activity.reminders.remove(position);
			entity.setAction("0");
			ImServiceCommands.sendRequest(listener.activity, new ProtocolMessageBuilder()
					.buildAlarmMessage(entity));
			listener.activity.reminderStore.deleteRemind(entity);
			listener.activity.adapter.notifyDataSetChanged();
			dialog.dismiss();
			break;
		case 1:// 取消
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
}
