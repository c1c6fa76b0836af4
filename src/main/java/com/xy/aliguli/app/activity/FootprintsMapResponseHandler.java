/*
 * Handles the footprint reply for ShowFootprintsMapActivity. After the loading indicator is
 * hidden, a status-0 JSON body with an xylist array is handed to loadPositions, while any other
 * status shows the server's content text.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;

import org.apache.http.Header;

class FootprintsMapResponseHandler extends AsyncHttpResponseHandler {
	final ShowFootprintsMapActivity activity;

	FootprintsMapResponseHandler(ShowFootprintsMapActivity activity) {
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
				// A missing status stays -1 and takes the error branch.
				int status = -1;
				if (jsonObject.containsKey("status")) {
					status = jsonObject.getIntValue("status");
				}
				if (status == 0) {
					// A status-0 reply without xylist loads nothing and shows nothing.
					if (jsonObject.containsKey("xylist")) {
						activity.loadPositions(jsonObject.getJSONArray("xylist"));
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
		// Any network failure shows the load-failure toast. The body, if there is one, is only
		// printed.
		activity.showToast(activity.getString(R.string.load_failure));
		System.out.println("onFailure---->" + statusCode);
		if (responseBody != null) {
			System.out.println("onFailure---->" + new String(responseBody));
		}
	}
}
