package com.xy.aliguli.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.adapter.RemindListAdapter;
import com.xy.aliguli.app.db.RemindDao;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.download.DownloadTask;
import com.xy.aliguli.app.entity.RemindEntity;
import com.xy.aliguli.app.util.StoragePaths;
import com.xy.aliguli.app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 提醒列表：从服务器取回手表上的提醒，新增、修改、开关和删除
 */
public class RemindListActivity extends BaseActivity {

	private TextView titleText;
	private Button reloadButton, addOnceButton, addRepeatButton;
	private ImageView backImage;
	private ListView listView;
	List<RemindEntity> reminders = new ArrayList<RemindEntity>();
	RemindDao reminderStore;
	RemindListAdapter adapter;
	Handler handler = new RemindListHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_list);
		reminderStore = RemindDao.getInstance(this);
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(R.string.remind_list_title);
		backImage = (ImageView) findViewById(R.id.public_titlebar_image_left);
		reloadButton = (Button) findViewById(R.id.public_titlebar_button_right);
		reloadButton.setText(R.string.remind_reload);
		addOnceButton = (Button) findViewById(R.id.remind_add_once);
		addRepeatButton = (Button) findViewById(R.id.remind_add_repeat);
		listView = (ListView) findViewById(R.id.remind_list);
		adapter = new RemindListAdapter(reminders, this);
		listView.setAdapter(adapter);

		backImage.setOnClickListener(new RemindBackClickListener(this));
		reloadButton.setOnClickListener(new RemindReloadClickListener(this));
		addOnceButton.setOnClickListener(new RemindAddOnceClickListener(this));
		addRepeatButton.setOnClickListener(new RemindAddRepeatClickListener(this));
		listView.setOnItemClickListener(new RemindItemClickListener(this));
		listView.setOnItemLongClickListener(new RemindLongClickListener(this));
		loadReminders();
	}

	/**
	 * The list is emptied and asked again from the server; RemindListResponseHandler binds each
	 * reminder and then sends 101.
	 */
	void loadReminders() {
		if (app.getOldInfo() == null || StringUtils.isNullOrEmpty(app.getOldInfo().getImei())) {
			showToastResId(R.string.oral_no_old_imei);
			return;
		}
		reminders.clear();
		adapter.notifyDataSetChanged();
		showLoading(getString(R.string.loading));
		RequestParams params = new RequestParams();
		params.put("user", app.getPersonInfo().getUsername(this));
		params.put("mobile", app.getOldInfo().getImei());
		AsyncHttpUtil.post("http://api.service.example//user/remindlist.php", params, new RemindListResponseHandler(this));
	}

	/**
	 * The server keeps only the voice's URL, so the clip is fetched to a new local file that
	 * editing and playing use.
	 */
	void bindView(RemindEntity entity) {
		if (!StringUtils.isNullOrEmpty(entity.getUrl())) {
			String path = StoragePaths.getMediaDir() + File.separator + UUID.randomUUID().toString() + ".amr";
			entity.setLocalUrl(path);
			DownloadTask task = new DownloadTask(entity.getUrl(), new RemindListDownloadListener(this));
			task.setSavePath(path);
			task.start();
		}
		reminders.add(entity);
	}

	/** A reminder added or changed (request 100) is shown after the list is asked again. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			loadReminders();
		}
	}
}
