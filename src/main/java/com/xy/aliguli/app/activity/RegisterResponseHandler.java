/*
 * Handles the registration reply for RegisterActivity. A zero status logs a "register" event with
 * MobclickAgent and sets registered. It then returns username, password and countryCode to the
 * caller with RESULT_OK and finishes. A non-zero status shows the server's "content" text or a
 * generic registration-failure message. Bodies that are not JSON go to onFailure with no body.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.xy.aliguli.app.R;

import org.apache.http.Header;

class RegisterResponseHandler extends AsyncHttpResponseHandler {

	final RegisterActivity activity;

	RegisterResponseHandler(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		activity.dismissLoading();
		// A success callback with no body is reported as a failed registration.
		if (responseBody == null) {
			activity.showToast(activity.getString(R.string.reg_failure));
		} else {
			String resultJson = new String(responseBody);
			System.out.println("onSuccess-------->resultJson="
					+ resultJson);
			JSONObject json;
			try {
				json = JSON.parseObject(resultJson);
			} catch (JSONException e) {
				// not JSON (a gateway's error page): as a failed request
				onFailure(statusCode, headers, null, e);
				return;
			}

			// An empty body parses to null and shows nothing.
			if (json != null) {
				if (json.containsKey("status")
						&& json.getIntValue("status") == 0) {
					MobclickAgent.onEvent(activity, "register");
					activity.showToastMessage(activity
							.getString(R.string.alert_reg_success));
					activity.registered = true;
					// The result Intent carries the credentials just registered, read from the
					// activity's own fields.
					Intent intent = new Intent();
					intent.putExtra("username",
							activity.username);
					intent.putExtra("password",
							activity.password);
					intent.putExtra("countryCode",
							activity.countryCode);
					activity.setResult(RegisterActivity.RESULT_OK, intent);
					activity.finish();
				} else if (json.containsKey("content")) {
					activity.showToastMessage(json
							.getString("content"));
				} else {
					activity.showToastMessage(activity
							.getString(R.string.reg_failure));
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		if (responseBody != null) {
			System.out.println("onFailure-------->responseString="
					+ new String(responseBody) + ",statusCode="
					+ statusCode);
			// On an HTTP failure, the raw body text itself is shown as the message.
			activity.showToastMessage(new String(responseBody));
		} else {
			activity.showToast(activity.getString(R.string.reg_failure));
		}
		activity.dismissLoading();
	}
}
