/*
 * Handles the server reply to a password change in ModifyPasswordActivity. On a zero status it
 * stores any returned "token" through AsyncHttpUtil.setToken, shows the success message and
 * schedules the activity to finish. Otherwise it shows the server's "content" text or a generic
 * failure message. An HTTP failure with a body shows the password-mismatch message, and one
 * without a body shows the request-failure message.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.download.AsyncHttpUtil;

import org.apache.http.Header;

class ModifyPasswordResponseHandler extends AsyncHttpResponseHandler {

	final ModifyPasswordActivity activity;

	ModifyPasswordResponseHandler(ModifyPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		System.out.println("onSuccess---->" + statusCode);
		// A success callback with a null body shows nothing.
		if (responseBody != null) {
			System.out.println("onSuccess---->" + new String(responseBody));
			JSONObject jsonObject;
			try {
				jsonObject = JSONObject.parseObject(new String(responseBody));
			} catch (JSONException e) {
				// not JSON (a gateway's error page): as a failed request
				onFailure(statusCode, headers, null, e);
				return;
			}
			if (jsonObject != null) {
				if (jsonObject.containsKey("status")
						&& jsonObject.getIntValue("status") == 0) {
					// 解析成功
					if (jsonObject.containsKey("token")) {
						AsyncHttpUtil.setToken(jsonObject
								.getString("token"));
					}
					activity.showToastMessage(activity
							.getString(R.string.alert_edit_success));
					activity.scheduleFinish();
				} else if (jsonObject.containsKey("content")) {
					activity.showToastMessage(jsonObject
							.getString("content"));
				} else {
					activity.showToastMessage(activity
							.getString(R.string.pwd_failure));
				}
			} else {
				activity.showToastMessage(activity
						.getString(R.string.pwd_failure));
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		System.out.println("onFailure---->" + statusCode);
		if (responseBody != null) {
			System.out.println("onFailure---->" + new String(responseBody));
			activity.showToastMessage(activity
					.getString(R.string.password_not_match));
		} else {
			activity.showToast(activity.getString(R.string.request_failure));
		}
	}
}
