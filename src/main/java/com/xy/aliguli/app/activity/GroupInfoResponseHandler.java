/*
 * Fills the admin list of TransferAdminActivity from the group-info reply and caches that reply
 * per user.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;

import org.apache.http.Header;

class GroupInfoResponseHandler extends AsyncHttpResponseHandler {
	final TransferAdminActivity activity;

	GroupInfoResponseHandler(TransferAdminActivity activity) {
		this.activity = activity;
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
				// A nonzero status shows the content text but does not stop processing, so a list
				// in the same reply is still loaded below.
				if (status != 0) {
					if (jsonObject.containsKey("content")) {
						activity.showToast(jsonObject.getString("content"));
					}
				}
				if (jsonObject.containsKey("list")) {
					activity.loadAdmins(jsonObject.getJSONArray("list"));
					// The whole reply string is cached under "<username>_group_info", and only
					// when it contained a list.
					activity.settings.putString(activity.username + "_" + "group_info", result);
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.dismissLoading();
		// Failure shows the add_failure string resource. The body is only printed.
		activity.showToast(activity.getString(R.string.add_failure));
		System.out.println("onFailure---->" + statusCode);
		if (responseBody != null) {
			System.out.println("onFailure---->" + new String(responseBody));
		}
	}
}
