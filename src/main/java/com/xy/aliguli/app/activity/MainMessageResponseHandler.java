/*
 * Logs the status and body of a message request sent from MainActivity. It takes no other action
 * on success or failure, so nothing on screen changes.
 */
package com.xy.aliguli.app.activity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class MainMessageResponseHandler extends AsyncHttpResponseHandler {
	final MainActivity activity;
	
	MainMessageResponseHandler(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		System.out.println("onSuccess---->" + statusCode);
		if (responseBody != null) {
			String resultJson = new String(responseBody);
			System.out.println("onSuccess---->" + resultJson);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		System.out.println("onFailure---->" + statusCode);
		if (responseBody != null)
			System.out.println("onFailure---->" + new String(responseBody));
	}
}
