/*
 * Handles the device-list reply for DeviceListActivity. On success it hides the loader and parses
 * the body as JSON; status 0 passes the "list" array to parseDeviceList, and other statuses toast
 * the server's "content" text. A failed request hides the loader and toasts load_failure.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;

import org.apache.http.Header;

class DeviceListHandler extends AsyncHttpResponseHandler {
	
	final DeviceListActivity activity;
	
	DeviceListHandler(DeviceListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// Dismissed first, so the loader goes away even when the body is null or yields no object.
		activity.dismissLoading();
		System.out.println("onSuccess---->" + statusCode);
		if (responseBody != null) {
			String response = new String(responseBody);
			System.out.println("onSuccess---->" + response);
			JSONObject jsonObject = JSON.parseObject(response);
			if (jsonObject != null) {
				// A missing status key counts as an error and falls to the content branch. Status
				// 0 without "list" does nothing.
				if (jsonObject.containsKey("status") && jsonObject.getIntValue("status") == 0) {
					if (jsonObject.containsKey("list")) {
						JSONArray deviceArray = jsonObject.getJSONArray("list");
						activity.parseDeviceList(deviceArray);
					}
				} else {
					if (jsonObject.containsKey("content")) {
						String content = jsonObject.getString("content");
						activity.showToast(content);
					}
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.dismissLoading();
		activity.showToast(activity.getString(R.string.load_failure));
		System.out.println("onFailure---->" + statusCode);
		if (responseBody != null) {
			System.out.println("onFailure---->" + new String(responseBody));
		}
	}

}
