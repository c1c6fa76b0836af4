/*
 * Handles the server-list request made from MainActivity. When "servers" holds "ip" and "port",
 * the raw reply is saved in ImPrefs. The IM service is then given the login state, the server
 * address and the account name, and afterwards the add-admin screen may open and HomeFragment is
 * signalled. A null body, a non-JSON body or a failed request sends the user back to LoginActivity
 * and finishes MainActivity.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.activity.callbacks.HomeFragment;
import com.xy.aliguli.app.crash.CrashLogger;
import com.xy.aliguli.app.net.ImPrefs;
import com.xy.aliguli.app.net.ImServiceCommands;

import org.apache.http.Header;

class MainGkListResponseHandler extends AsyncHttpResponseHandler {
	final MainActivity activity;
	
	MainGkListResponseHandler(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.hideLoading();
		if (responseBody == null) {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			activity.finish();
		} else {
			String resultJson = new String(responseBody);
			CrashLogger.writeLog(CrashLogger.getLogFile(), "getGkList()", resultJson, null);
			System.out.println("GKLIST onSuccess-------->resultJson=" + resultJson);
			JSONObject byretReturn;
			try {
				byretReturn = JSONObject.parseObject(resultJson);
			} catch (JSONException e) {
				// not JSON (a gateway's error page): as a failed request
				onFailure(statusCode, headers, null, e);
				return;
			}
			// A reply without "servers", "ip" or "port" only hides loading: the user stays on
			// MainActivity and no connection is made.
			if (byretReturn != null) {
				JSONObject server = byretReturn.getJSONObject("servers");
				if (server != null && server.containsKey("ip") && server.containsKey("port")) {
					// The whole raw JSON text is stored, not just the server object.
					ImPrefs.saveString(activity, ImPrefs.KEY_IM_SERVER_JSON, resultJson);
					// The service calls go out in this order: login state, then connect to the
					// address, then the account name.
					ImServiceCommands.sendLoginState(activity.app, true);
					ImServiceCommands.connect(activity.app, server.getString("ip"), server.getIntValue("port"));
					System.out.println("gk setAccount");
					ImServiceCommands.setAccount(activity.app, activity.username);

					CrashLogger.writeLog(CrashLogger.getLogFile(), "MainActivity", "login:" + activity.username, null);
					// 未绑定设备时进入添加管理员页面
					if (activity.getIntent().getBooleanExtra("NO_IMEI", false)) {
						activity.startActivity(new Intent(activity, AddAdminActivity.class));
					}
					// HomeFragment.handler is a static field checked for null, so the signal is
					// skipped while it is unset.
					if (HomeFragment.handler != null) {
						HomeFragment.handler.sendEmptyMessage(105);
					}
				}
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
