/*
 * Handles the server reply to an add-care-for request from AddCareforActivity. The body is parsed
 * as JSON. Status 0 shows the server's content, makes an entity holding only the IMEI the app's
 * current device, returns result 101 and closes the activity. A missing status counts as -1 and,
 * like any other nonzero status, shows the content text, or a generic error when content is
 * absent.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.entity.OldInfoEntity;

import org.apache.http.Header;

class AddCareforResponseHandler extends AsyncHttpResponseHandler {
	final AddCareforActivity activity;
	private final String imei;

	AddCareforResponseHandler(AddCareforActivity activity, String imei) {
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
				int status = -1;
				if (jsonObject.containsKey("status")) {
					status = jsonObject.getIntValue("status");
				}
				if (status == 0) {
					activity.showToastMessage(jsonObject
							.getString("content"));
					// Unlike the IMEI-aware handler, this one writes nothing to settings and opens
					// no new screen.
					OldInfoEntity oldInfoEntity = new OldInfoEntity();
					oldInfoEntity.setImei(imei);
					activity.app.setOldInfo(oldInfoEntity);
					activity.setResult(101);
					activity.finish();
				} else {
					if (jsonObject.containsKey("content")) {
						activity.showToastMessage(jsonObject
								.getString("content"));
					} else {
						activity.showToastMessage(activity
								.getString(R.string.alert_error));
					}
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.dismissLoading();
		// Failure shows the add-failure toast first, then either the raw body text or the generic
		// error.
		activity.showToast(activity.getString(R.string.add_failure));
		System.out.println("onFailure---->" + statusCode);
		if (responseBody != null) {
			System.out.println("onFailure---->" + new String(responseBody));
			activity.showToastMessage(new String(responseBody));
		} else {
			activity.showToastMessage(activity.getString(R.string.alert_error));
		}
	}
}
