/*
 * Handles the HTTP answer to a reminder upload. A non-null body first gets a reply receiver
 * registered for "com.aliguli.im.REPLY_RECEIVED", and then the body is parsed as JSON. Status 0
 * stores the server url, inserts or updates the entity in RemindDao by edit mode, deletes
 * discarded recordings, sends an alarm message and sets RESULT_OK. In that case loading stays
 * visible for RemindReplyReceiver to close. An HTTP failure only hides loading and prints the
 * body.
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

/**
 * 提醒提交响应处理，注册一个发送到相应广播接收器
 * @ClassName: RemindSubmitResponseHandler 
 */
class RemindSubmitResponseHandler extends AsyncHttpResponseHandler {
	final RemindRepeatActivity activity;
	/**
	 * The reminder being submitted; it gets action "1" and the returned url before it is saved.
	 */
	private final RemindEntity entity;

	RemindSubmitResponseHandler(RemindRepeatActivity activity, RemindEntity entity) {
		super();
		this.activity = activity;
		this.entity = entity;
	}

	/**
	 * The receiver is registered on any non-null body. Only status 0 saves the entity, deletes
	 * discarded files and sends the alarm message; any other answer ends the wait with a message
	 * and gives the receiver back.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		if (responseBody != null) {
			try {
				// Receiver and filter are created once and kept on the activity, so later submits
				// and the unregister calls refer to the same objects.
				if (activity.replyReceiver == null) {
					activity.replyReceiver = new RemindReplyReceiver(activity);
				}

				if (activity.intentFilter == null) {
					activity.intentFilter = new IntentFilter();
					activity.intentFilter
							.addAction("com.aliguli.im.REPLY_RECEIVED");
				}

				// Registration comes before the alarm message is sent, so a reply to that message
				// finds the receiver in place.
				activity.registerReceiver(activity.replyReceiver,
						activity.intentFilter);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			String response = new String(responseBody);
			System.out.println("response=" + response);
			JSONObject json = JSON.parseObject(response);
			if (json != null) {
				if (json.containsKey("status")) {
					int status = json.getIntValue("status");
					if (status == 0) {
						// 提交成功
						ProtocolMessageBuilder builder = new ProtocolMessageBuilder();
						String url = json.getString("url");
						entity.setAction("1");
						entity.setUrl(url);
						RemindDao remindDao = RemindDao
								.getInstance(activity);
						if (activity.isEditMode) {
							//只做修改
							remindDao.updateRemind(entity);
						} else {
							remindDao.insertRemind(entity);
						}

						// Only paths whose files still exist are deleted, and the result of delete
						// is ignored.
						for (String path : (ArrayList<String>) activity.discardedFiles) {
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
						}

						ImServiceCommands.sendRequest(activity,
								builder.buildAlarmMessage(entity));
						// 提交成功立即返回结果码
						activity.setResult(Activity.RESULT_OK);
						// Returning here skips the failure path. The activity stays open until the
						// receiver handles the device's reply.
						return;
					}
				}
			}
		}
		// Reached when the body is null, the parsed object is null, status is missing or status is
		// not 0.
		activity.dismissLoading();
		activity.showToastResId(R.string.submit_failure);
		try {
			// Wrapped because the receiver may not be registered, for example when a null body
			// skipped registration.
			activity.unregisterReceiver(activity.replyReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// A failure leaves the receiver as it was and shows no toast.
		activity.dismissLoading();
		if (responseBody != null) {
			String response = new String(responseBody);
			System.out.println("response=" + response);
		}
	}
}
