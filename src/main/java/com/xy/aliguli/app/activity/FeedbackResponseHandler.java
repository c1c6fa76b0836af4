package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;

import org.apache.http.Header;

/**
 * Shows the server's "content" text for a feedback submission. The loading dialog is dismissed
 * first on both paths.
 */
class FeedbackResponseHandler extends AsyncHttpResponseHandler {
	
	final FeedbackActivity activity;
	
	FeedbackResponseHandler(FeedbackActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.dismissLoading();
		System.out.println("onSuccess---->" + statusCode);
		if (responseBody != null) {
			JSONObject obiect = JSON.parseObject(new String(responseBody));
			if (obiect.containsKey("content")) {
				activity.showToast(obiect.getString("content"));
			}
			System.out.println("onSuccess---->" + new String(responseBody));
		}
	}

	/**
	 * A body with "content" shows that text even here. A body without it shows nothing, and only a
	 * null body falls back to submit_failure.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.dismissLoading();
		System.out.println("onFailure---->" + statusCode);
		if (responseBody != null) {
			JSONObject obiect = JSON.parseObject(new String(responseBody));
			if (obiect.containsKey("content")) {
				activity.showToast(obiect.getString("content"));
			}
			System.out.println("onFailure---->" + new String(responseBody));
		} else {
			activity.showToastResId(R.string.submit_failure);
		}
	}

}
