/*
 * Handles a background refresh of the device list for DeviceListActivity. Unlike
 * DeviceListHandler, it shows no loader and no toast. A JSON body with status 0 hands its "list"
 * array to parseDeviceList. Other statuses and failed requests are only printed to standard
 * output.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;

class DeviceListRefreshHandler extends AsyncHttpResponseHandler {
	
	final DeviceListActivity activity;
	
	DeviceListRefreshHandler(DeviceListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		System.out.println("onSuccess---->" + statusCode);
		if (responseBody != null) {
			String response = new String(responseBody);
			System.out.println("onSuccess---->" + response);
			JSONObject jsonObject = JSON.parseObject(response);
			if (jsonObject != null) {
				if (jsonObject.containsKey("status") && jsonObject.getIntValue("status") == 0) {
					if (jsonObject.containsKey("list")) {
						JSONArray deviceArray = jsonObject.getJSONArray("list");
						activity.parseDeviceList(deviceArray);
					}
				} else {
					jsonObject.containsKey("content");
				}
			}
		}
	}

	/**
	 * No UI feedback on failure, so the list on screen keeps its last contents.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		System.out.println("onFailure---->" + statusCode);
		if (responseBody != null) {
			System.out.println("onFailure---->" + new String(responseBody));
		}
	}

}
