/*
 * Handles the reply to an avatar upload from PersonInfoActivity. On a zero status it moves the
 * image at headerPath onto defaultHeaderPath. It records the returned "headimag" URL on userInfo,
 * in settings, and on the user's app.groupMembers entry. It then calls uploadInfo if other fields
 * were edited, or schedules the finish if not. A failed request or a non-zero status only hides
 * loading.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;

import java.io.File;

import org.apache.http.Header;

/**
 * 头像上传
 */
class PersonInfoAvatarUploadHandler extends AsyncHttpResponseHandler {

	final PersonInfoActivity activity;

	PersonInfoAvatarUploadHandler(PersonInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// When infoChanged, loading and the toast are left to the response of the uploadInfo that
		// a good upload starts.
		if (!activity.infoChanged) {
			activity.dismissLoading();
		}
		if (responseBody != null) {
			String content = new String(responseBody);
			System.out.println("response=" + content);
			JSONObject json = JSON.parseObject(content);
			if (json != null && json.containsKey("status")
					&& json.getIntValue("status") == 0) {
				// 数据上传成功
				if (!activity.infoChanged) {
					activity.showToast(activity.getString(R.string.upload_success));
				}
				File headerImage = new File(activity.headerPath);
				File defaultHeaderImage = new File(activity.defaultHeaderPath);
				// The old default image is removed first so that renameTo can move the new image
				// onto its path.
				if (defaultHeaderImage.exists()) {
					defaultHeaderImage.delete();
				}
				headerImage.renameTo(defaultHeaderImage);
				if (json.containsKey("data")) {
					JSONObject dataObject = json
							.getJSONObject("data");
					activity.userInfo.setHeaderUrl(dataObject.getString("headimag"));
					// The key joins username and "_account_header". For example, username "u1"
					// gives "u1_account_header".
					activity.settings.putString(activity.username + "_"+ "account_header", dataObject.getString("headimag"));
					// The group entry is looked up under the user's own name, and is updated only
					// if one exists.
					if (activity.app.groupMembers.get(activity.username) != null) {
						activity.app.groupMembers.get(activity.username).setIamgeUrl(dataObject.getString("headimag"));
					}
				}
				if (activity.infoChanged) {
					activity.uploadInfo();
				} else {
					activity.scheduleFinish();
				}
			} else {
				// A refused upload ends here, as a failed one does.
				activity.dismissLoading();
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// On failure the body is only logged, and the user sees no message.
		activity.dismissLoading();
		if (responseBody != null) {
			String content = new String(responseBody);
			System.out.println("---->response=" + content);
		}
	}
}
