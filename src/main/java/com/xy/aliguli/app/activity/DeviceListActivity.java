/*
 * Shows the devices tied to the current user in a grid. onCreate posts a "list" request to the
 * switch endpoint. parseDeviceList turns a JSON device array into grid items and sends one
 * online-state request per device over the IM service. The state replies arrive as broadcasts for
 * the REPLY_RECEIVED action, which OnlineStateReceiver listens to from onCreate until onDestroy.
 * switchDevice posts a "switch" request to the same endpoint, with DeviceListRefreshHandler as its
 * callback.
 */
package com.xy.aliguli.app.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.adapter.DeviceListAdapter;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.net.ImServiceCommands;
import com.xy.aliguli.app.net.ProtocolMessageBuilder;
import com.xy.aliguli.app.util.DeviceUtils;
import com.xy.aliguli.app.view.MyGridView;

import java.util.ArrayList;

/**
 * @description 设备列表
 */
public class DeviceListActivity extends BaseActivity implements View.OnClickListener {
	DeviceListAdapter deviceAdapter;
	MyGridView deviceGrid;
	/**
	 * Shared with deviceAdapter, so items must be added to this list rather than a new one for the
	 * grid to update.
	 */
	ArrayList<OldInfoEntity> deviceList;
	/**
	 * Set in onCreate only when person info exists. parseDeviceList uses it as the sender of state
	 * requests, so it can be null there.
	 */
	String username;
	private RelativeLayout addDeviceLayout;

	private OnlineStateReceiver replyReceiver;

	/**
	 * Each JSON object must carry "mobile", "names" and "image", and "mobile" becomes the IMEI.
	 * The adapter is refreshed once after the loop, not once per item.
	 */
	void parseDeviceList(JSONArray data) {
		ProtocolMessageBuilder builder = new ProtocolMessageBuilder();
		for (int i = 0; i < data.size(); i++) {
			JSONObject item = data.getJSONObject(i);
			OldInfoEntity entity = new OldInfoEntity();
			entity.setImei(item.getString("mobile"));
			entity.setNickname(item.getString("names"));
			entity.setHeaderUrl(item.getString("image").replace("\\", ""));
			deviceList.add(entity);

			// 获取终端在线状态
			ImServiceCommands
					.sendRequest(DeviceListActivity.this,
							builder.buildGetStateMessage(
									builder.currentTimestamp(), username,
									entity.getImei()));
		}
		deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * 切换设备
	 * 
	 * @param mobile
	 *            老人手机号
	 */
	final void switchDevice(final String mobile) {
		// Reads the user name fresh instead of relying on the field.
		String username = app.getPersonInfo().getUsername(this);
		String udid = DeviceUtils.getUdid(this);

		RequestParams params = new RequestParams();
		params.add("user", username);
		params.add("udid", udid);
		params.add("mobile", mobile);
		params.add("action", "switch");

		// Same endpoint as requestDeviceList; only the action and the extra mobile parameter
		// differ.
		AsyncHttpUtil.post("http://api.service.example//user/switch.php", params,
				new DeviceListRefreshHandler(this));
	}

	/**
	 * 请求设备列表
	 */
	private void requestDeviceList() {
		String username = app.getPersonInfo().getUsername(this);
		String udid = DeviceUtils.getUdid(this);

		RequestParams params = new RequestParams();
		params.add("user", username);
		params.add("udid", udid);
		params.add("action", "list");
		AsyncHttpUtil.post("http://api.service.example//user/switch.php", params,
				new DeviceListHandler(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);

		if (app.getPersonInfo() != null) {
			username = app.getPersonInfo().getUsername(this);
		}

		initViews();
		initListeners();
		// initViews must already have created deviceList and the adapter before any response
		// arrives.
		requestDeviceList();

		// 订阅老人终端在线状态广播
		replyReceiver = new OnlineStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.aliguli.im.REPLY_RECEIVED");
		registerReceiver(replyReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Unregisters only if onCreate got as far as creating the receiver.
		if (replyReceiver != null) {
			unregisterReceiver(replyReceiver);
		}

		super.onDestroy();
	}

	protected void initViews() {
		addDeviceLayout=(RelativeLayout)findViewById(R.id.rl);
		
		deviceGrid = (MyGridView) findViewById(R.id.gv_device_list);
		deviceList = new ArrayList();

		deviceAdapter = new DeviceListAdapter(deviceList,
				DeviceListActivity.this, deviceGrid, app.getMessageDao());
		deviceGrid.setAdapter(deviceAdapter);
	}

	protected void initListeners() {
		addDeviceLayout.setOnClickListener(new DeviceListBackListener(this));
		deviceGrid.setOnItemClickListener(new DeviceItemClickListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left: // 取消
			finish();
			break;
		}
	}
}
