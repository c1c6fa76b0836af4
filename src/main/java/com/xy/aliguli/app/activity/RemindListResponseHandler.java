/*
 * Handles the HTTP reply that lists reminders. On success it parses the JSON body and turns each
 * element of its content array into a RemindEntity. Each entity is stored through RemindDao and
 * bound to the activity's view, then message 101 is sent to the activity's handler once. On
 * failure it shows the server's text, or a generic request-failure toast when there is no body,
 * and closes the loading dialog.
 */
package com.xy.aliguli.app.activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.db.RemindDao;
import com.xy.aliguli.app.entity.RemindEntity;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

class RemindListResponseHandler extends AsyncHttpResponseHandler {

	final RemindListActivity activity;

	RemindListResponseHandler(RemindListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		activity.dismissLoading();
		// A null body counts as a failed request; the loading dialog was already dismissed just
		// above.
		if (responseBody == null) {
			activity.showToast(activity.getString(R.string.reg_failure));
			return;
		}
		String resultJson = new String(responseBody);
		System.out.println("onSuccess-------->resultJson=" + resultJson);
		JSONObject resultJsonObject = JSONObject.parseObject(resultJson);
		// Entries are read only when status is 0 and content is present; any other reply ends here
		// with no toast and no message to the handler.
		if (resultJsonObject.containsKey("status") && resultJsonObject.getIntValue("status") == 0 && resultJsonObject.containsKey("content")) {
			JSONArray array = resultJsonObject.getJSONArray("content");
			for (int i = 0; i < array.size(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				RemindEntity entity = new RemindEntity();
				entity.setMsgId(jsonObject.getString("msgid"));
				entity.setUserId(jsonObject.getString("sender"));
				String msgBody = jsonObject.getString("msgbody");
				// msgbody holds KEY=value pairs separated by '$', e.g.
				// "ACTION=1$TIME=08:30$URL=a=b" gives ACTION 1, TIME 08:30 and URL a=b.
				String[] values = msgBody.split("\\$");
				if (values != null && values.length > 0) {
					Map<String, String> valueMap = new HashMap<String, String>();
					for (int j = 0; j < values.length; j++) {
						if (values[j].contains("=")) {
							String[] vs = values[j].split("=");
							// Splitting on '=' also cuts a value that contains '=', so the second
							// and third pieces are joined back; a segment with nothing after '='
							// adds no key.
							if (vs.length > 2) {
								valueMap.put(vs[0], vs[1] + "=" + vs[2]);
							} else if (vs.length > 1) {
								valueMap.put(vs[0], vs[1]);
							}
						}
					}
					entity.setAction(valueMap.get("ACTION"));
					entity.setImei(valueMap.get("IMEI"));
					entity.setTime(valueMap.get("TIME"));
					entity.setUrl(valueMap.get("URL"));
					// NOTE, DATE and WEEK are set only when present, so a missing key keeps the
					// entity's default, while ACTION, IMEI, TIME and URL are set even when the
					// lookup gives null.
					if (valueMap.containsKey("NOTE")) {
						entity.setRemark(valueMap.get("NOTE"));
					}
					if (valueMap.containsKey("DATE")) {
						entity.setDate(valueMap.get("DATE"));
					}
					if (valueMap.containsKey("WEEK")) {
						entity.setWeek(valueMap.get("WEEK"));
					}
				}
				// Each entity is stored before it is bound, once per element of the array.
				RemindDao.getInstance(activity.getApplicationContext()).replaceRemind(entity);
				activity.bindView(entity);
			}
			// Sent once after the loop, also when the content array is empty.
			activity.handler.sendEmptyMessage(101);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (responseBody != null) {
			System.out.println("onFailure-------->responseString="
					+ new String(responseBody) + ",statusCode=" + statusCode);
			// The raw response body is shown to the user as the toast text.
			activity.showToastMessage(new String(responseBody));
		} else {
			activity.showToast(activity.getString(R.string.request_failure));
		}
		activity.dismissLoading();
	}
}
