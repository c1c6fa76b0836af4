package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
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
			JSONObject obiect = null;
			try {
				obiect = JSON.parseObject(new String(responseBody));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (obiect == null) {
				// empty or not JSON (a gateway's error page): as a failed request
				onFailure(statusCode, headers, null, null);
			} else if (obiect.containsKey("content")) {
				activity.showToast(obiect.getString("content"));
			}
			System.out.println("onSuccess---->" + new String(responseBody));
		}
	}

	/**
	 * A body with "content" shows that text even here. A JSON body without it shows nothing; a null,
	 * empty or non-JSON body falls back to submit_failure.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.dismissLoading();
		System.out.println("onFailure---->" + statusCode);
		if (responseBody != null) {
			JSONObject obiect = null;
			try {
				obiect = JSON.parseObject(new String(responseBody));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (obiect == null) {
				activity.showToastResId(R.string.submit_failure);
			} else if (obiect.containsKey("content")) {
				activity.showToast(obiect.getString("content"));
			}
			System.out.println("onFailure---->" + new String(responseBody));
		} else {
			activity.showToastResId(R.string.submit_failure);
		}
	}

}
