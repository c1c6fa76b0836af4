/*
 * Handles the version check on the login screen. It hides loading, clears the "check_new_version"
 * setting and parses the reply. With "status" 0 it compares the "upgrate" object's version to the
 * installed versionName; if they differ and "state" is positive, it stores the download URL and
 * offers the update in a yes/no dialog handled by UpgradeOptionCallback. Other statuses show
 * "content", and failures show a check-failure toast.
 */
package com.xy.aliguli.app.activity;

import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.dialog.DialogUtils;

import org.apache.http.Header;

class VersionCheckResponseHandler extends AsyncHttpResponseHandler {
	final LoginActivity activity;
	
	VersionCheckResponseHandler(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// 隐藏“缺省状态”对话框
		activity.dismissLoading();
		// The flag is cleared on any successful response before the body is read, so even a
		// non-JSON reply clears it.
		activity.settings.putBoolean("check_new_version", false);

		// 根据服务端返回的通知内容，判断是否提示新版本，以及更新的内容
		System.out.println("onSuccess---->" + statusCode);
		if (responseBody != null) {
			String resultJson = new String(responseBody);
			System.out.println("onSuccess---->" + resultJson);
			JSONObject jsonObject;
			try {
				jsonObject = JSON.parseObject(resultJson);
			} catch (JSONException e) {
				// not JSON (a gateway's error page): as a failed request
				onFailure(statusCode, headers, null, e);
				return;
			}
			if (jsonObject != null) {
				if (jsonObject.containsKey("status") && jsonObject.getIntValue("status") == 0) {
					// The "upgrate" key is read exactly as spelled, and its value is a JSON string
					// that is parsed a second time.
					JSONObject updateContent = JSON.parseObject(jsonObject.getString("upgrate"));
					// 获取当前版本名称，判断是否一样
					PackageManager pm = activity.getPackageManager();
					String versionName = "";
					// If the package lookup fails, versionName stays empty, so every server
					// version counts as different and only "state" decides.
					try {
						versionName = pm.getPackageInfo(activity.getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// Equality is exact string equality, not ordering. Server "1.2.0" against
					// installed "1.1.0" with state 1 prompts, and so does server "1.1.0" against
					// installed "1.2.0". State 0 or equal versions give no prompt.
					if (!updateContent.getString("version").equals(versionName) && updateContent.getInteger("state") > 0) {
						// 截取下载地址
						activity.downloadUrl = updateContent.getString("downloadurl");
						String updateMsg = activity.getString(R.string.frist_check_tips1) + " " + updateContent.getString("version") + " " + activity.getString(R.string.frist_check_tips2);
						// 显示更新对话框
						DialogUtils.showRadioDialog(activity, updateMsg, activity.getResources().getStringArray(R.array.yes_o_no_menu), new UpgradeOptionCallback(this), false, null);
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
		// 隐藏“缺省状态”对话框
		activity.dismissLoading();
		// onFailure also runs for non-JSON bodies rerouted from onSuccess, so those end with this
		// toast as well.
		activity.showToast(activity.getString(R.string.check_version_failure));
		System.out.println("onFailure---->" + statusCode);
		if (responseBody != null)
			System.out.println("onFailure---->" + new String(responseBody));
	}
}
