/*
 * Handles the reply to the gate-list request. A reply whose servers object carries ip and port is
 * stored and used to connect the IM service, and leads to MainActivity. Every other outcome ends
 * on LoginActivity: an empty body, unparsable JSON, missing fields, an exception or an HTTP
 * failure. Both paths finish GuideActivity, so each reply starts exactly one next screen.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.crash.CrashLogger;
import com.xy.aliguli.app.net.ImPrefs;
import com.xy.aliguli.app.net.ImServiceCommands;

import org.apache.http.Header;

class GateListResponseCallback extends AsyncHttpResponseHandler {

	final GuideActivity activity;

	GateListResponseCallback(GuideActivity activity) {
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
			CrashLogger.writeLog(CrashLogger.getLogFile(), "getGkList()",
					new String(responseBody), null);
			String responseString = new String(responseBody);
			System.out
					.println("GKLIST onSuccess-------->resultJson="
							+ responseString);
			try {

				JSONObject object = JSONObject.parseObject(responseString);
				// no IM server to log in to: the login screen, as on a failure
				if (object == null) {
					// Routing through onFailure reuses its login-screen fallback, and the return
					// keeps the rest of onSuccess from running.
					onFailure(statusCode, headers, responseBody, null);
					return;
				}
				JSONObject server = object.getJSONObject("servers");
				if (server == null || !server.containsKey("ip")
						|| !server.containsKey("port")) {
					onFailure(statusCode, headers, responseBody, null);
					return;
				}
				// The raw reply is saved before connecting, then the login state, server address
				// and account are sent to the IM service in that order.
				ImPrefs.saveString(activity, ImPrefs.KEY_IM_SERVER_JSON,
						responseString);
				ImServiceCommands.sendLoginState(activity.app, true);
				ImServiceCommands.connect(activity.app, server.getString("ip"),
						server.getIntValue("port"));
				ImServiceCommands.setAccount(activity.app, activity.username);

				CrashLogger.writeLog(CrashLogger.getLogFile(), "GuideActivity",
						"login:" + activity.username, null);
				Intent intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				if (activity.app.getOldInfo() == null) {
					intent.putExtra("NO_IMEI", true);
				}
				activity.startActivity(intent);
				activity.finish();
			} catch (Exception e) {
				// Any exception while parsing or reading the reply, such as malformed JSON, also
				// ends on the login screen.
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
