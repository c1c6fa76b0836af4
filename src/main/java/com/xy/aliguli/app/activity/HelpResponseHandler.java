/*
 * Loads the list of help entries into UserHelpActivity. A null body shows the load-failure toast.
 * A body that does not parse as JSON goes to onFailure with a null body. Status 0 with a list key
 * passes that array to loadEntries.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;

import org.apache.http.Header;

class HelpResponseHandler extends AsyncHttpResponseHandler {
	final UserHelpActivity activity;

	HelpResponseHandler(UserHelpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.dismissLoading();
		if (responseBody == null) {
			activity.showToast(activity.getString(R.string.load_failure));
			return;
		}
		String result = new String(responseBody);
		System.out.println("onSuccess-------->resultJson=" + result);
		JSONObject jsonObject;
		try {
			jsonObject = JSON.parseObject(result);
		} catch (JSONException e) {
			// not JSON (a gateway's error page): as a failed request
			onFailure(statusCode, headers, null, e);
			return;
		}
		if (jsonObject != null) {
			// A missing or nonzero status silently loads nothing.
			int status = -1;
			if (jsonObject.containsKey("status")) {
				status = jsonObject.getIntValue("status");
			}
			if (status == 0) {
				if (jsonObject.containsKey("list")) {
					activity.loadEntries(jsonObject.getJSONArray("list"));
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.dismissLoading();
		if (responseBody != null) {
			System.out.println("onFailure-------->responseString="
					+ new String(responseBody) + ",statusCode=" + statusCode);
		} 
		// The load-failure toast shows whether or not there is a body, and the body is only
		// printed.
		activity.showToast(activity.getString(R.string.load_failure));
		activity.dismissLoading();
	}
}
