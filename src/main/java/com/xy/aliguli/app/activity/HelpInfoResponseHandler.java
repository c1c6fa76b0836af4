/*
 * Fills the help text and contact views of UserHelpActivity from a JSON reply. A null body shows
 * the load-failure toast. A body that does not parse is passed to onFailure with a null body, so
 * it ends in the same toast. Status 0 writes the content and contact fields into the two views.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;

import org.apache.http.Header;

class HelpInfoResponseHandler extends AsyncHttpResponseHandler {
	final UserHelpActivity activity;

	HelpInfoResponseHandler(UserHelpActivity activity) {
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
			// A missing status stays -1, so nothing is written to the views.
			int status = -1;
			if (jsonObject.containsKey("status")) {
				status = jsonObject.getIntValue("status");
			}
			if (status == 0) {
				if (jsonObject.containsKey("content")) {
					// Each literal four-character backslash-r-backslash-n sequence in the text
					// becomes a real line break.
					activity.contentView.setText(jsonObject.getString("content").replace("\\r\\n", "\n"));
				}
				if (jsonObject.containsKey("contact")) {
					// The contact view shows company, contact and version on separate lines. It is
					// written only when the contact key exists.
					activity.contactView.setText(jsonObject.getString("company") + "\n" + jsonObject.getString("contact").replace("\\r\\n", "\n") + "\n" + jsonObject.getString("version"));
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
		// Every failure path, including a parse error, ends in the load-failure toast.
		activity.showToast(activity.getString(R.string.load_failure));
		activity.dismissLoading();
	}
}
