/*
 * Handles the login reply in GuideActivity. Only a JSON body whose status is 0 is passed to
 * handleLoginResult and followed by fetchGkList. A null body, empty or unparsable JSON, a missing
 * or non-zero status, an exception or an HTTP failure opens LoginActivity and finishes the guide
 * screen.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.crash.CrashLogger;

import org.apache.http.Header;

class LoginResponseCallback extends AsyncHttpResponseHandler {

	final GuideActivity activity;

	LoginResponseCallback(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		if (responseBody == null) {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			activity.finish();
		} else {
			CrashLogger.writeLog(CrashLogger.getLogFile(), "login()",
					new String(responseBody), null);
			String responseString = new String(responseBody);
			System.out
					.println("USER_LOGIN onSuccess-------->resultJson="
							+ responseString);
			try {
				JSONObject object = JSON.parseObject(responseString);
				if (object == null) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
					activity.finish();
					return;
				}
				// The containsKey check is needed because getIntValue reads a missing status as 0,
				// which would otherwise count as success.
				if (!object.containsKey("status")
						|| object.getIntValue("status") != 0) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
					activity.finish();
				} else {
					// The login result is applied before fetchGkList starts the next request.
					activity.handleLoginResult(object);
					activity.fetchGkList();
				}
			} catch (Exception e) {
				// Exceptions from parsing, handleLoginResult or fetchGkList all end on the login
				// screen.
				e.printStackTrace();
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		if (responseBody != null) {
			String responseString = new String(responseBody);
			System.out.println("onFailure-------->responseString="
					+ responseString + ",statusCode=" + statusCode);
		}
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
