/*
 * Handles the server reply to an add-admin request made from AddAdminActivity. Each callback first
 * dismisses the loading indicator. onSuccess parses the body as JSON and branches on its status
 * field: 0 records the IMEI and moves on to OldInfoActivity, 162 swaps the mobile-number layout
 * for the verification layout, and any other status shows the server's content text. onFailure
 * shows the raw body, or a generic error when there is none.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.util.StringUtils;

import org.apache.http.Header;

class AddAdminResponseHandler extends AsyncHttpResponseHandler {
	final AddAdminActivity activity;
	/**
	 * IMEI of the device being added. When it is null or empty, a status-0 reply only shows the
	 * success toast and the screen stays open.
	 */
	private final String imei;

	AddAdminResponseHandler(AddAdminActivity activity, String imei) {
		this.activity = activity;
		this.imei = imei;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.dismissLoading();
		System.out.println("onSuccess---->" + statusCode);
		if (responseBody != null) {
			String result = new String(responseBody);
			System.out.println("onSuccess---->" + result);
			JSONObject jsonObject = JSON.parseObject(result);
			if (jsonObject != null) {
				// A reply with no status key keeps -1, which falls through to the content branch
				// below.
				int status = -1;
				if (jsonObject.containsKey("status")) {
					status = jsonObject.getIntValue("status");
				}
				if (status == 0) {
					activity.showToastMessage(activity.getString(R.string.add_success));
					if (!StringUtils.isNullOrEmpty(imei)) {
						OldInfoEntity oldInfoEntity = new OldInfoEntity();
						oldInfoEntity.setImei(imei);
						
						// The IMEI is saved per user, so user "alice" gets the key
						// "alice_oldinfo_imei". It is saved before the device becomes current and
						// before sendSms runs.
						activity.settings.putString(
								activity.username + "_" + "oldinfo_imei", imei);
						activity.app.setOldInfo(oldInfoEntity);
						activity.sendSms();
						// Result 101 is set before finish so that the calling activity receives
						// it. OldInfoActivity is opened with the no_back extra set to true.
						activity.setResult(101);
						Intent intent = new Intent(activity, OldInfoActivity.class);
						intent.putExtra("no_back", true);
						activity.startActivity(intent);
						activity.finish();
					}
				} else if (status == 162) {
					// Status 162 is not shown as an error. The user is switched to the
					// verification-code step instead.
					activity.mobileLayout.setVisibility(View.GONE);
					activity.verificationLayout.setVisibility(View.VISIBLE);
				} else {
					if (jsonObject.containsKey("content")) {
						String content = jsonObject.getString("content");
						if (!StringUtils.isNullOrEmpty(content)) {
							activity.showToastMessage(content);
						}
					}
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.dismissLoading();
		System.out.println("onFailure---->" + statusCode);
		if (responseBody != null) {
			System.out.println("onFailure---->" + new String(responseBody));
			activity.showToastMessage(new String(responseBody));
		} else {
			activity.showToastMessage(activity.getString(R.string.alert_error));
		}
	}
}
