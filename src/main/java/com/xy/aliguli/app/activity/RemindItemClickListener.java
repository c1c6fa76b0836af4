/*
 * Opens the clicked reminder for editing with request code 100, passing it as the "remind" extra.
 * A reminder with a non-empty week value opens RemindRepeatActivity. A null or empty week opens
 * RemindOnceActivity.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.xy.aliguli.app.util.StringUtils;

class RemindItemClickListener implements AdapterView.OnItemClickListener {
	final RemindListActivity activity;

	RemindItemClickListener(RemindListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		if (!StringUtils.isNullOrEmpty(activity.reminders.get(position).getWeek())) {//周期性的
			intent = new Intent(activity, RemindRepeatActivity.class);
		} else {// 一次性的
			intent = new Intent(activity, RemindOnceActivity.class);
		}
		intent.putExtra("remind", activity.reminders.get(position));
		activity.startActivityForResult(intent, 100);
	}
}
