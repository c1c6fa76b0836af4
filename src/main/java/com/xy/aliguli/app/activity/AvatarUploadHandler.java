/*
 * Handles the reply to an avatar upload started from OldInfoActivity. On a zero status it moves
 * the new image at headerPath onto defaultHeaderPath. It then stores the returned "headimag" URL
 * on userInfo and on the app.groupMembers entry for userKey. Finally it calls uploadInfo if other
 * fields were edited, or schedules the activity to finish if not. A failed request or a non-zero
 * status only dismisses loading.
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
class AvatarUploadHandler extends AsyncHttpResponseHandler {

	final OldInfoActivity activity;

	/**
	 * Key into app.groupMembers for the entry whose image URL is updated.
	 */
	private final String userKey;

	AvatarUploadHandler(OldInfoActivity activity, String userKey) {
		this.activity = activity;
		this.userKey = userKey;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// Loading stays visible when infoChanged, since uploadInfo follows a good upload and
		// shows its own result.
		if (!activity.infoChanged) {
			activity.dismissLoading();
		}
		if (responseBody != null) {
			String content = new String(responseBody);
			System.out.println("USER_UPLOAD response="
					+ content);
			JSONObject json = JSON.parseObject(content);
			if (json != null && json.containsKey("status")
					&& json.getIntValue("status") == 0) {
				// 数据上传成功
				if (!activity.infoChanged) {
					activity.showToast(activity.getString(R.string.upload_success));
				}

				File headerImage = new File(activity.headerPath);
				File defaultHeaderImage = new File(activity.defaultHeaderPath);
				// The old default image is deleted first so that renameTo can place the new image
				// at that path.
				if (defaultHeaderImage.exists()) {
					defaultHeaderImage.delete();
				}
				headerImage.renameTo(defaultHeaderImage);
				if (json.containsKey("data")) {
					JSONObject dataObject = json
							.getJSONObject("data");
					activity.userInfo.setHeaderUrl(dataObject
							.getString("headimag"));
					// Only a member already in the map is updated. A userKey with no entry is
					// skipped.
					if (activity.app.groupMembers.get(userKey) != null) {
						activity.app.groupMembers
								.get(userKey)
								.setIamgeUrl(
										dataObject.getString("headimag"));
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
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		activity.dismissLoading();
		// On failure the body is only logged, and no message is shown to the user.
		if (responseBody != null) {
			String content = new String(responseBody);
			System.out.println("USER_UPLOAD response="
					+ content);
		} else {
			System.out.println("USER_UPLOAD response is null");
		}

	}
}
