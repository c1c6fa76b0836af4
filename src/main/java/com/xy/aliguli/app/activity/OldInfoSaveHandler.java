/*
 * Handles the reply to saving the details edited in OldInfoActivity. Loading is hidden first in
 * every outcome. On a zero status, the nickname, sex and birthday currently shown in the activity
 * are written into userInfo. userInfo is then persisted through getOldInfoDao().saveOldInfo,
 * followed by the success toast and the scheduled finish.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;

import org.apache.http.Header;

/**
 * 请求设置老人详情
 */
class OldInfoSaveHandler extends AsyncHttpResponseHandler {

	final OldInfoActivity activity;

	OldInfoSaveHandler(OldInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.dismissLoading();
		if (responseBody != null) {
			String content = new String(responseBody);
			System.out.println("USER_SETINFO response="
					+ content);
			JSONObject json = JSON.parseObject(content);
			// A non-zero or missing status shows nothing and leaves userInfo as it was.
			if (json != null && json.containsKey("status")
					&& json.getIntValue("status") == 0) {
				// The widgets are read only after the server has accepted the save, so userInfo
				// changes only on success.
				activity.userInfo.setNickname(activity.nicknameEdit.getText()
						.toString());
				activity.userInfo.setSex(activity.sex);
				activity.userInfo.setBirthday(activity.birthdayText.getText()
						.toString());
				activity.app.getOldInfoDao().saveOldInfo(activity.userInfo);
				activity.showToast(activity.getString(R.string.upload_success));
				activity.scheduleFinish();
			}

		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		activity.dismissLoading();
		// On failure the body is only logged, with no message to the user.
		if (responseBody != null) {
			String content = new String(responseBody);
			System.out.println("USER_SETINFO response="
					+ content);
		} else {
			System.out.println("USER_SETINFO response is null");
		}
	}
}
