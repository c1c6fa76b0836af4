/*
 * Turns the server's reply to a find-password request into a toast on FindPasswordActivity. The
 * toast is the success text, the server's own message or request_failure. Neither callback touches
 * a loading indicator, and both print the status code and any body to standard output.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;

import org.apache.http.Header;

class FindPasswordResponseHandler extends AsyncHttpResponseHandler {
	
	final FindPasswordActivity activity;
	
	FindPasswordResponseHandler(FindPasswordActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Only HTTP 200 with a body is parsed. Status 0 shows the success text, other statuses show
	 * "content", and anything else (no body, an empty or non-JSON one) shows request_failure.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		System.out.println("statusCode=" + statusCode);
		// A success callback with any other code, for example 204, is treated like a failed
		// request.
		if (statusCode == 200 && responseBody != null) {
			System.out.println("response=" + new String(responseBody));
			JSONObject jsonObject = null;
			try {
				jsonObject = JSON.parseObject(new String(responseBody));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonObject == null) {
				activity.showToastMessage(activity.getString(R.string.request_failure));
			} else if (jsonObject.containsKey("status") && jsonObject.getIntValue("status") == 0) {
				activity.showToastMessage(activity.getString(R.string.find_password_success));
			} else {
				String message = jsonObject.getString("content");
				activity.showToastMessage(message);
			}
		} else {
			activity.showToastMessage(activity.getString(R.string.request_failure));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		System.out.println("statusCode=" + statusCode);
		if (responseBody != null) {
			System.out.println("response=" + new String(responseBody));
		}
		// Failure uses showToast rather than showToastMessage and shows request_failure whatever
		// the body holds. The body is only logged.
		activity.showToast(activity.getString(R.string.request_failure));
	}

}
