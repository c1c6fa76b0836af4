/*
 * Treats each reply as one of three outcomes. The first is success, which stores the device and
 * leaves the screen. The second is status 162, which loops back into activity.addCarefor using the
 * code and IMEI captured at construction, so those fields must hold the values of the original
 * request. The third is any other status, which shows the server's content. onFailure shows the
 * raw body, or a generic error when there is none.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.util.StringUtils;

import org.apache.http.Header;

/**
 * Add-care-for reply handler used when an IMEI is known. The username builds the stored key, and the
 * code is reused when addCarefor is called again.
 */
class AddCareforWithImeiResponseHandler extends AsyncHttpResponseHandler {
	final AddCareforActivity activity;
	private final String imei;
	/**
	 * The username comes from the caller rather than from the activity. It forms the per-user
	 * settings key.
	 */
	private final String username;
	/**
	 * The verification code is kept only so that a status-162 reply can pass it back to addCarefor
	 * unchanged.
	 */
	private final String code;

	AddCareforWithImeiResponseHandler(AddCareforActivity activity,
			String imei, String username, String code) {
		this.activity = activity;
		this.imei = imei;
		this.username = username;
		this.code = code;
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
				// A missing status stays -1 and goes to the final branch.
				int status = -1;
				if (jsonObject.containsKey("status")) {
					status = jsonObject.getIntValue("status");
				}
				// Status 0 and status 161 follow the same path. They save the IMEI under
				// "<username>_oldinfo_imei", make it current, return 101 and open OldInfoActivity
				// without back navigation.
				if (status == 0) {
					activity.showToastMessage(activity
							.getString(R.string.add_success));
					// With a null or empty IMEI, the success toast still shows, but nothing is
					// saved and the activity stays open.
					if (!StringUtils.isNullOrEmpty(imei)) {
						OldInfoEntity oldInfoEntity = new OldInfoEntity();
						oldInfoEntity.setImei(imei);

						activity.settings.putString(
								username + "_" + "oldinfo_imei", imei);
						activity.app.setOldInfo(oldInfoEntity);
						activity.setResult(101);
						Intent intent = new Intent(activity,
								OldInfoActivity.class);
						intent.putExtra("no_back", true);
						activity.startActivity(intent);
						activity.finish();
					}
				} else if (status == 162) {
					// Status 162 is not an error here. It hands the same code and IMEI back to
					// addCarefor.
					activity.addCarefor(code, imei);
				} else {
					if (jsonObject.containsKey("content")) {
						// Status 161 is reached only when the reply also has a content key. A 161
						// reply without content shows nothing and leaves the screen as it is.
						if (jsonObject.getIntValue("status") == 161) {
							activity.showToastMessage(activity
									.getString(R.string.add_success));
							if (!StringUtils.isNullOrEmpty(imei)) {
								OldInfoEntity oldInfoEntity = new OldInfoEntity();
								oldInfoEntity.setImei(imei);

								activity.settings.putString(username + "_"
										+ "oldinfo_imei", imei);
								activity.app.setOldInfo(oldInfoEntity);
								activity.setResult(101);
								Intent intent = new Intent(activity,
										OldInfoActivity.class);
								intent.putExtra("no_back", true);
								activity.startActivity(intent);
								activity.finish();
							}
						} else {
							// For any other status, the content text is shown. A reply without
							// content shows nothing at all.
							activity.showToastMessage(jsonObject
									.getString("content"));
						}
					}
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Failure shows the raw body when there is one, otherwise the generic alert_error string.
		activity.dismissLoading();
		System.out.println("onFailure---->" + statusCode);
		if (responseBody != null) {
			System.out.println("onFailure---->" + new String(responseBody));
			activity.showToastMessage(new String(responseBody));
		} else {
			activity.showToastMessage(activity.getString(R.string.alert_error));
		}
	}
}
