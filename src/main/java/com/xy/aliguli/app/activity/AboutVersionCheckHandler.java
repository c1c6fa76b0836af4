/*
 * Handles the reply to an app version check from AboutAliguliActivity. It hides the loading
 * indicator, parses the JSON body, and compares the "version" inside its "upgrate" object with the
 * installed package's versionName. If they differ and "state" is above zero, it stores
 * "downloadurl" on the activity and shows a yes/no dialog answered by AboutUpgradeOptionCallback,
 * which receives this handler. Otherwise it shows the no-update message. A body that is not JSON
 * goes to onFailure, which shows the check-failed toast.
 */
package com.xy.aliguli.app.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.dialog.DialogUtils;

import org.apache.http.Header;

class AboutVersionCheckHandler extends AsyncHttpResponseHandler {

	final AboutAliguliActivity activity;

	AboutVersionCheckHandler(AboutAliguliActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.dismissLoading();
		System.out.println("onSuccess---->" + statusCode);
		if (responseBody != null) {
			String response = new String(responseBody);
			System.out.println("onSuccess---->" + response);
			JSONObject jsonObject;
			try {
				// On a JSONException, onFailure is called with a null body, so only the failure
				// toast and a log line follow.
				jsonObject = JSON.parseObject(response);
			} catch (JSONException e) {
				// not JSON (a gateway's error page): as a failed request
				onFailure(statusCode, headers, null, e);
				return;
			}
			if (jsonObject != null) {
				if (jsonObject.containsKey("status")
						&& jsonObject.getIntValue("status") == 0) {
					JSONObject object = JSON.parseObject(jsonObject
							.getString("upgrate"));
					PackageManager manager = activity.getPackageManager();
					PackageInfo info;
					// If the package lookup fails, versionName stays empty, and any server version
					// that differs from it takes the update path.
					String versionName = "";
					try {
						info = manager.getPackageInfo(activity.getPackageName(),
								0);
						versionName = info.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// This is plain string equality, not an ordering, so a server "1.2" against an
					// installed "1.10" still counts as a new version.
					if (!object.getString("version").equals(versionName)) {
						if (object.getInteger("state") > 0) {
							// 有版本
							activity.downloadUrl = object
									.getString("downloadurl");
							String content = activity
									.getString(R.string.app_update_content)
									+ object.getString("version");
							DialogUtils.showRadioDialog(activity, content, activity
									.getResources().getStringArray(
											R.array.yes_o_no_menu), new AboutUpgradeOptionCallback(this),
									false, null);
						} else {

							activity.showToastMessage(activity
									.getString(R.string.app_no_update_content));
						}
					} else {
						activity.showToastMessage(activity
								.getString(R.string.app_no_update_content));
					}
				} else if (jsonObject.containsKey("content")) {
					activity.showToast(jsonObject.getString("content"));
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		activity.dismissLoading();
		activity.showToast(activity.getString(R.string.check_version_failure));
		System.out.println("onFailure---->" + statusCode);
		if (responseBody != null) {
			System.out.println("onFailure---->" + new String(responseBody));
		}
	}
}
