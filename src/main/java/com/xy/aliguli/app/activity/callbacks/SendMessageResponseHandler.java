/*
 * Handles the upload reply for one chat message in OralMessageFragment. With status 0, it builds a
 * group-chat protocol message from the message and the returned "url" and sends it through
 * ImServiceCommands. It then sets the message state to 0, stores it and adds its id to
 * pendingItems. ChatMessageReceiver clears that id on acknowledgement or fails it after
 * heartbeats. onFailure sets state 5, refreshes the list and stores the state.
 */
package com.xy.aliguli.app.activity.callbacks;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.entity.MessageEntity;
import com.xy.aliguli.app.net.ImServiceCommands;
import com.xy.aliguli.app.net.ProtocolMessageBuilder;

import org.apache.http.Header;

class SendMessageResponseHandler extends AsyncHttpResponseHandler {
	
	final OralMessageFragment fragment;
	private final MessageEntity message;
	
	SendMessageResponseHandler(OralMessageFragment fragment, MessageEntity message) {
		super();
		this.fragment = fragment;
		this.message = message;
	}

	/**
	 * A JSON body without status 0 leaves the message state untouched; one that is not JSON marks
	 * the message failed, as onFailure does.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A null body does nothing, so the message keeps its current state.
		if (responseBody != null) {
			String response = new String(responseBody);
			System.out.println("response=" + response);
			JSONObject jsonObject;
			try {
				jsonObject = JSON.parseObject(response);
			} catch (JSONException e) {
				// not JSON (a gateway's error page): as a failed request
				onFailure(statusCode, headers, null, e);
				return;
			}
			if (jsonObject != null && jsonObject.containsKey("status") && jsonObject.getIntValue("status") == 0) {
				ProtocolMessageBuilder builder = new ProtocolMessageBuilder();
				String url = jsonObject.getString("url");
				String sendContent = builder.buildGroupChatMessage(message.getMsgId(), 
						fragment.app.getPersonInfo().getUsername(fragment.getActivity()), 
						message.getGroupId(), message.getTimeLength(), url, message.getMsgTime());
				System.out.println("body=" + sendContent);
				ImServiceCommands.sendRequest(fragment.context, sendContent);
				message.setMsgState(0);
				fragment.messageStore.updateMessageState(message);
				// remember the message until the server acknowledges it
				boolean exists = false;
				for (int i = 0; i < fragment.pendingItems.size(); i++) {
					if (fragment.pendingItems.get(i).equals(message.getMsgId())) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					fragment.pendingItems.add(message.getMsgId());
				}
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (responseBody != null) {
			String response = new String(responseBody);
			System.out.println("response=" + response);
		}
		// State 5 is the same value ChatMessageReceiver sets for sends it gives up on.
		message.setMsgState(5);
		fragment.adapter.notifyDataSetChanged();
		fragment.messageStore.updateMessageState(message);
	}

}
