/*
 * Receives chat broadcasts for OralMessageFragment and keeps its message list, message store and
 * pending-send list in step. A send-failed action marks the matching message with state 5. A
 * "groupchat" reply removes its id from pendingItems, and every second heartbeat marks
 * still-pending messages with state 5. Any other action carries a MessageEntity, which is appended
 * when its group id equals the selected watch's IMEI.
 */
package com.xy.aliguli.app.activity.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xy.aliguli.app.entity.MessageEntity;

class ChatMessageReceiver extends BroadcastReceiver {
	
	final OralMessageFragment fragment;
	
	ChatMessageReceiver(OralMessageFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (action.equals("com.aliguli.im.SENT_FAILED")) {
				Bundle bundle = intent.getExtras();
				String messageId = bundle.getString("messageId");
				// Searched from the end of the list; only the first match found is changed.
				for (int i = fragment.messages.size() - 1; i >= 0 ; i--) {
					if (fragment.messages.get(i).getMsgId().equals(messageId)) {
						fragment.messages.get(i).setMsgState(5);
						fragment.messageStore.updateMessageState(fragment.messages.get(i));
						fragment.adapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (action.equals("com.aliguli.im.REPLY_RECEIVED")) {
				Bundle bundle = intent.getExtras();
				String reply = bundle.getString("message");
				if (reply.startsWith("groupchat")) {
					// acknowledgement: the message is no longer pending
					if (fragment.pendingItems.size() > 0) {
						// Field 1 of the $-separated reply is taken as the acknowledged message
						// id.
						String[] subStrings = reply.split("\\$");
						String messageId = subStrings[1];
						fragment.pendingItems.remove(messageId);
					}
				} else if (reply.startsWith("heartbeat")) {
					// after two heartbeats, messages still pending are marked as failed
					fragment.pendingCount++;
					// The counter resets after marking, so the check runs on every second
					// heartbeat. Pending ids are not removed from the list here.
					if (fragment.pendingCount >= 2) {
						for (int i = 0; i < fragment.pendingItems.size(); i++) {
							for (int j = fragment.messages.size() - 1; j >= 0; j--) {
								if (fragment.messages.get(j).getMsgId().equals(fragment.pendingItems.get(i))) {
									fragment.messages.get(j).setMsgState(5);
									fragment.messageStore.updateMessageState(fragment.messages.get(j));
									fragment.adapter.notifyDataSetChanged();
									break;
								}
							}
						}
						fragment.pendingCount = 0;
					}
				}
			} else {
				Bundle bundle = intent.getExtras();
				MessageEntity messageEntity = (MessageEntity)bundle.getSerializable("message");
				if (fragment.app.getOldInfo() != null && messageEntity.getGroupId().equals(fragment.app.getOldInfo().getImei())) {
					fragment.messages.add(messageEntity);
					fragment.adapter.notifyDataSetChanged();
					// Scrolls to the newly appended last item.
					fragment.listView.setSelection(fragment.messages.size() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
