/*
 * Handles the reply to an admin-transfer request from TransferAdminActivity. Only status 166
 * counts as success: it clears the admin flag of the current device and schedules the activity's
 * finish. Any other reply or a network failure shows the transfer-failure toast.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;

import org.apache.http.Header;

class TransferAdminResponseHandler extends AsyncHttpResponseHandler {
	final TransferAdminActivity activity;

	TransferAdminResponseHandler(TransferAdminActivity activity) {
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
				int status = -1;
				if (jsonObject.containsKey("status")) {
					status = jsonObject.getIntValue("status");
				}
				// Status 0 is not success here. Like every status other than 166, it shows
				// transfer_failure.
				if (status == 166) {
					activity.showToast(jsonObject.getString("content"));
					// The current device's admin flag is set to "0" and result 100 is set. Closing
					// is left to scheduleFinish rather than an immediate finish.
					activity.app.getOldInfo().setAdmin("0");
					activity.setResult(100);
					activity.scheduleFinish();
				} else {
					activity.showToast(activity.getString(R.string.transfer_failure));
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.dismissLoading();
		activity.showToast(activity.getString(R.string.transfer_failure));
		System.out.println("onFailure---->" + statusCode);
		if (responseBody != null) {
			System.out.println("onFailure---->" + new String(responseBody));
		}
	}
}
