/*
 * Handles the login request sent from MainActivity. A JSON reply with "status" 0 goes to
 * handleLoginResponse and is followed by the server-list request. A null body, a non-JSON body,
 * another status or a failed request returns to LoginActivity and finishes this activity.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.crash.CrashLogger;

import org.apache.http.Header;

class MainLoginResponseHandler extends AsyncHttpResponseHandler {
	final MainActivity activity;
	
	MainLoginResponseHandler(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		if (responseBody == null) {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			activity.finish();
			return;
		}
		String resultJson = new String(responseBody);
		CrashLogger.writeLog(CrashLogger.getLogFile(), "login()", resultJson, null);
		System.out.println("USER_LOGIN onSuccess-------->resultJson=" + resultJson);
		JSONObject jsonObject;
		try {
			jsonObject = JSON.parseObject(resultJson);
		} catch (JSONException e) {
			// not JSON (a gateway's error page): as a failed request
			onFailure(statusCode, headers, null, e);
			return;
		}
		// If parsing yields null, neither branch runs and the activity stays as it is.
		if (jsonObject != null) {
			// A reply without "status" counts as a failed login.
			if (jsonObject.containsKey("status") && jsonObject.getIntValue("status") == 0) {
				activity.handleLoginResponse(jsonObject);
				// Loading is not hidden here; MainGkListResponseHandler hides it when the server
				// list arrives.
				activity.fetchGkList();
			} else {
				activity.hideLoading();
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (responseBody != null) {
			String resultJson = new String(responseBody);
			System.out.println("onFailure-------->responseString=" + resultJson + ",statusCode=" + statusCode);
		}
		activity.hideLoading();
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
