/*
 * Handles the login request on LoginActivity. A JSON reply with "status" 0 saves the login data,
 * starts the server-list request, and stores or clears remembered credentials. Any other status, a
 * failure or a non-JSON body ends loading and shows a message. On success, loading stays up for
 * the server-list step, which GkListResponseHandler ends.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.crash.CrashLogger;

import org.apache.http.Header;

class LoginResponseHandler extends AsyncHttpResponseHandler {
	final LoginActivity activity;
	
	LoginResponseHandler(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		if (responseBody == null) {
			activity.dismissLoading();
			activity.showToast(activity.getString(R.string.login_failure));
		} else {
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
			if (jsonObject != null) {
				// A reply without "status" counts as a rejected login and shows "content".
				if (jsonObject.containsKey("status") && jsonObject.getIntValue("status") == 0) {
					activity.saveLoginInfo(jsonObject);
					activity.fetchGkList();
					// 保存帐号信息
					if (activity.rememberAccount.isChecked()) {
						// The record is five comma-joined fields in fixed order: udid, phone
						// number, password, encrypted password and country code, e.g.
						// "u1,13800000000,pw,enc,86". Changing this order changes the stored
						// format.
						StringBuilder accountInfo = new StringBuilder();
						accountInfo.append(activity.udid).append(",").append(activity.phoneNumber).append(",")
								.append(activity.password).append(",").append(activity.encryptedPassword).append(",")
								.append(activity.countryCode);
						activity.settings.putString("account_info", accountInfo.toString());
						activity.settings.putString("remember_account", accountInfo.toString());
					} else {
						// Only remember_account is cleared, so account_info keeps the last saved
						// record.
						activity.settings.putString("remember_account", "");
					}
				} else {
					activity.dismissLoading();
					activity.showToastMessage(jsonObject.getString("content"));
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (responseBody != null) {
			String resultJson = new String(responseBody);
			System.out.println("onFailure-------->responseString=" + resultJson + ",statusCode=" + statusCode);
			// The raw response body itself becomes the toast text. Parse errors rerouted from
			// onSuccess pass a null body, so they get the login-failure string instead.
			activity.showToastMessage(resultJson);
		} else {
			activity.showToastMessage(activity.getString(R.string.login_failure));
		}
		activity.dismissLoading();
	}
}
