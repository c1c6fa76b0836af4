/*
 * Handles the invite request for InviteFriendActivity. Loading is always hidden first. A JSON
 * reply with "status" 0 and a "content" field hands the whole object to sendInviteSms, and any
 * other status shows "content" as a toast. A failed request shows the generic request-failure
 * toast.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;

import org.apache.http.Header;

class InviteFriendResponseHandler extends AsyncHttpResponseHandler {
	final InviteFriendActivity activity;
	
	InviteFriendResponseHandler(InviteFriendActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.dismissLoading();
		System.out.println("onSuccess---->" + statusCode);
		if (responseBody != null) {
			String resultJson = new String(responseBody);
			System.out.println("onSuccess---->" + resultJson);
			JSONObject jsonObject = JSON.parseObject(resultJson);
			if (jsonObject != null) {
				// A reply without "status" counts as a failure here, so it takes the toast branch.
				if (jsonObject.containsKey("status") && jsonObject.getIntValue("status") == 0) {
					if (jsonObject.containsKey("content")) {
						activity.sendInviteSms(jsonObject);
					}
				} else {
					if (jsonObject.containsKey("content")) {
						activity.showToast(jsonObject.getString("content"));
					}
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.dismissLoading();
		activity.showToast(activity.getString(R.string.request_failure));
		System.out.println("onFailure---->" + statusCode);
		if (responseBody != null)
			System.out.println("onFailure---->" + new String(responseBody));
	}
}
