/*
 * Handles the login screen's server-list request. It hides the loading view, parses the reply as
 * JSON and, when a "servers" object carries both "ip" and "port", passes that object to
 * LoginActivity.enterMainActivity. A null body, a non-JSON body or a failed request ends in the
 * login-failure toast.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.crash.CrashLogger;

import org.apache.http.Header;

class GkListResponseHandler extends AsyncHttpResponseHandler {
	final LoginActivity activity;
	
	GkListResponseHandler(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.dismissLoading();
		if (responseBody == null) {
			activity.showToast(activity.getString(R.string.login_failure));
		} else {
			String resultJson = new String(responseBody);
			CrashLogger.writeLog(CrashLogger.getLogFile(), "getGkList()", resultJson, null);
			System.out.println("GKLIST onSuccess-------->resultJson=" + resultJson);
			JSONObject jsonObject;
			try {
				// parseObject throws JSONException on malformed text, and that case goes through
				// onFailure so the user sees the same toast as for a network error.
				jsonObject = JSONObject.parseObject(resultJson);
			} catch (JSONException e) {
				// not JSON (a gateway's error page): as a failed request
				onFailure(statusCode, headers, null, e);
				return;
			}
			// A reply without "servers", "ip" or "port" leaves the login screen as it is, with
			// loading hidden and no message shown.
			if (jsonObject != null) {
				JSONObject server = jsonObject.getJSONObject("servers");
				if (server != null && server.containsKey("ip") && server.containsKey("port")) {
					activity.enterMainActivity(server);
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] header, byte[] responseBody, Throwable error) {
		if (responseBody != null) {
			String responseString = new String(responseBody);
			System.out.println("onFailure-------->responseString=" + responseString + ",statusCode=" + statusCode);
		}
		activity.showToast(activity.getString(R.string.login_failure));
		activity.dismissLoading();
	}
}
