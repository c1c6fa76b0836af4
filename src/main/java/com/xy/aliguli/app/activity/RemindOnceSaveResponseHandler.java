/*
 * Handles the upload reply for a one-time reminder. On status 0 it stores the returned url on the
 * entity and inserts or updates it through RemindDao. It then deletes the discarded recordings and
 * sends an alarm message to the IM service, leaving the final result to RemindOnceReplyReceiver.
 */
package com.xy.aliguli.app.activity;

import android.app.Activity;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.db.RemindDao;
import com.xy.aliguli.app.entity.RemindEntity;
import com.xy.aliguli.app.net.ImServiceCommands;
import com.xy.aliguli.app.net.ProtocolMessageBuilder;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

class RemindOnceSaveResponseHandler extends AsyncHttpResponseHandler {

	final RemindOnceActivity activity;
	private final RemindEntity entity;

	RemindOnceSaveResponseHandler(RemindOnceActivity activity,
			RemindEntity entity) {
		this.activity = activity;
		this.entity = entity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		if (responseBody != null) {
			// 注册接收im服务返回结果的广播接收者
			try {
				if (activity.replyReceiver == null) {
					activity.replyReceiver = new RemindOnceReplyReceiver(activity);
				}
				if (activity.replyFilter == null) {
					activity.replyFilter = new IntentFilter();
					activity.replyFilter.addAction("com.aliguli.im.REPLY_RECEIVED");
				}
				activity.registerReceiver(activity.replyReceiver, activity.replyFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String response = new String(responseBody);
			System.out.println("response=" + response);
			JSONObject resultJson = JSON.parseObject(response);
			// On status 0 the dialog stays up until the IM reply or the heartbeat count closes it; any
			// other answer closes it here with a message, and no reply is awaited.
			if (resultJson != null && resultJson.containsKey("status") && resultJson.getIntValue("status") == 0) {
				ProtocolMessageBuilder builder = new ProtocolMessageBuilder();
				String url = resultJson.getString("url");
				entity.setAction("1");
				entity.setUrl(url);
				RemindDao remindDao = RemindDao.getInstance(activity);
				if (activity.isEdit) {
					remindDao.updateRemind(entity);
				} else {
					remindDao.insertRemind(entity);
				}
				// discardedFiles holds clips removed with the delete button; they leave the disk
				// only once the server has accepted the save.
				for (String path : (ArrayList<String>) activity.discardedFiles) {
					File giveUpFile = new File(path);
					if (giveUpFile.exists()) {
						giveUpFile.delete();
					}
				}
				ImServiceCommands.sendRequest(activity,builder.buildAlarmMessage(entity));
				// RESULT_OK is set now, but the activity finishes only when the receiver sees
				// ACK=200.
				activity.setResult(Activity.RESULT_OK);
				return;
			}
		}
		activity.dismissLoading();
		activity.showToastResId(R.string.submit_failure);
		// When the body was null, nothing was registered in this call, so unregistering can throw;
		// the exception is printed and ignored.
		try {
			activity.unregisterReceiver(activity.replyReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		// On HTTP failure only the dialog closes; no toast is shown, and no receiver was
		// registered, since that happens only in onSuccess.
		activity.dismissLoading();
		if (responseBody != null) {
			System.out.println("response=" + new String(responseBody));
		}
	}
}
