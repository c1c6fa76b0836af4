/*
 * Lists the admin group of the current device from the server and, in transfer mode, lets the user
 * pick one member and send a move request for them. The member flag from the intent switches to a
 * read-only member view that hides the complete button and the tips. fetchAdmins posts action list
 * and moveAdmin posts action move to the same endpoint. Each request carries user, the device IMEI
 * as mobile, and the device udid, and each reply goes to its own response handler.
 */
package com.xy.aliguli.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.adapter.SetAdminAdapter;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.entity.SetAdminEntity;
import com.xy.aliguli.app.util.DeviceUtils;

import java.util.ArrayList;

public class TransferAdminActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView listView;
	private TextView tipsView;
	TextView titleView;
	private Button rightButton;
	String username;
	/**
	 * Backs the adapter and is filled by loadAdmins.
	 */
	private ArrayList admins = new ArrayList();
	SetAdminAdapter adapter;
	/**
	 * The member chosen for transfer; it must be non-null before moveAdmin runs.
	 */
	SetAdminEntity selectedAdmin;
	boolean isMember = false;
	private final int requestCode = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfera_admin);
		username = app.getPersonInfo().getUsername(this);
		// isMember is read before initViews, which uses it to pick the mode.
		isMember = getIntent().getBooleanExtra("member", false);
		initViews();
		initListeners();
		fetchAdmins();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		case R.id.public_titlebar_button_right:
			if (selectedAdmin == null) {
				showToastResId(R.string.transfer_user_null);
			} else {
				moveAdmin();
			}
			break;
		default:
			break;
		}
	}

	protected void initViews() {
		tipsView = (TextView) findViewById(R.id.admin_tips);
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.set_admin));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.complete));
		// Member mode hides the button, so moveAdmin cannot be reached from this screen.
		if (isMember) {
			rightButton.setVisibility(View.GONE);
			tipsView.setVisibility(View.GONE);
			titleView.setText(getString(R.string.member));
		}
		listView = (ListView) findViewById(R.id.trans_list);
		adapter = new SetAdminAdapter(this, admins, isMember);
		listView.setAdapter(adapter);
	}

	protected void initListeners() {
		listView.setOnItemClickListener(new AdminItemClickListener(this));
	}

	void loadAdmins(JSONArray array) {
		// groupMembers is rebuilt on each call, while admins is only appended to.
		app.groupMembers.clear();
		for (int i = 0; i < array.size(); i++) {
			JSONObject object = array.getJSONObject(i);
			// skip the logged-in user
			if (object.getString("username").equals(username)) {
				continue;
			}
			// outside member mode the current device itself is not listed
			boolean addEntry = true;
			// Example: with username u1, IMEI d1 and entries u1, d1, u2, transfer mode lists only
			// u2 and member mode lists d1 and u2.
			if (!isMember && app.getOldInfo() != null) {
				addEntry = !object.getString("username").equals(
						app.getOldInfo().getImei());
			}
			if (!addEntry) {
				continue;
			}
			SetAdminEntity entity = new SetAdminEntity();
			entity.setUsername(object.getString("username"));
			entity.setName(object.getString("name"));
			entity.setIamgeUrl(object.getString("headimag"));
			admins.add(entity);
			// groupMembers maps each listed username to its entity.
			app.groupMembers.put(object.getString("username"), entity);
		}
		adapter.notifyDataSetChanged();
		// The member count is refreshed through MemberCountUpdater on the UI thread.
		runOnUiThread(new MemberCountUpdater(this));
	}

	private void fetchAdmins() {
		// Without device info, no request is made and no loading indicator is shown.
		if (app.getOldInfo() == null) {
			return;
		}
		showLoading(getString(R.string.loading));
		String imei = app.getOldInfo().getImei();
		String udid = DeviceUtils.getUdid(this);
		RequestParams params = new RequestParams();
		params.put("user", username);
		params.put("mobile", imei);
		params.put("udid", udid);
		params.put("action", "list");
		AsyncHttpUtil.post(
				"http://api.service.example//user/admingroup.php", params,
				new GroupInfoResponseHandler(this));
	}
	
	private void moveAdmin(){
		if (app.getOldInfo() == null) {
			return;
		}
		showLoading(getString(R.string.loading));
		String imei = app.getOldInfo().getImei();
		String udid = DeviceUtils.getUdid(this);
		RequestParams params = new RequestParams();
		params.put("user", username);
		params.put("mobile", imei);
		params.put("udid", udid);
		// moveuser is the selected member's username.
		params.put("moveuser", selectedAdmin.getUsername());
		params.put("action", "move");
		AsyncHttpUtil.post(
				"http://api.service.example//user/admingroup.php", params,
				new TransferAdminResponseHandler(this));
	}
}
