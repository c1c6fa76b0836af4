/*
 * Menu of remote-control screens for the currently selected device. Each row opens its own
 * settings screen, but only when the stored device info has a non-empty admin value other than
 * "0"; otherwise a no-admin toast is shown. The admin-transfer screen is started for a result, and
 * a result code of 100 from it closes this menu as well.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.StringUtils;

/**
 * @description 远程控制
 */
public class DeviceManagerActivity extends BaseActivity implements
		View.OnClickListener {
	/**  标题栏文本 */
	private TextView titleText;
	private RelativeLayout oldDataLayout;
	private RelativeLayout oldPhoneLayout;
	private RelativeLayout oldSosLayout;
	private RelativeLayout adminLayout;
	private RelativeLayout volLayout;
	private RelativeLayout datetimeLayout;

	/**
	 * Request code for TransferAdminActivity, matched in onActivityResult.
	 */
	private final int adminRequestCode = 100;

	protected void initViews() {
		// 通用标题栏
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.device_manager_title));

		oldDataLayout = (RelativeLayout) findViewById(R.id.set_old_data);
		oldPhoneLayout = (RelativeLayout) findViewById(R.id.set_old_phone);
		oldSosLayout = (RelativeLayout) findViewById(R.id.set_old_sos);
		adminLayout = (RelativeLayout) findViewById(R.id.set_admin);
		volLayout = (RelativeLayout) findViewById(R.id.set_vol);
		datetimeLayout = (RelativeLayout) findViewById(R.id.set_datetime);
	}

	protected void initListeners() {
	}

	/*!
	 * 管理员设置界面返回结果码100时关闭本界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the admin request is handled here. Result code 100 closes this menu, and any other
		// code keeps it open.
		switch (requestCode) {
		case adminRequestCode:
			if (resultCode == 100)
				finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Evaluated as back-button OR (device info present AND admin non-empty AND admin not "0").
		// The back button therefore always works, and every other click needs admin rights. With
		// admin "0" or empty, any row shows the no-admin toast.
		if(v.getId()==R.id.public_titlebar_image_left||app.getOldInfo()!=null&&!StringUtils.isNullOrEmpty(app.getOldInfo().getAdmin())&&!app.getOldInfo().getAdmin().equals("0")){
			Intent intent=new Intent();
			switch (v.getId()) {
			case R.id.set_old_data:// 远程设置老人资料
				intent.setClass(DeviceManagerActivity.this, OldInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.set_old_phone:// 远程设置老人电话本
				intent.setClass(DeviceManagerActivity.this, SetPhoneBookActivity.class);
				startActivity(intent);
				break;
			case R.id.set_old_sos:// 远程设置求救电话
				intent.setClass(DeviceManagerActivity.this,
						SosContactsActivity.class);
				startActivity(intent);
				break;
			case R.id.set_vol:// 远程设置老人手机音量
				intent.setClass(DeviceManagerActivity.this,
						SetSysVolActivity.class);
				startActivity(intent);
				break;
			case R.id.set_datetime:// 远程校准老人的手机时间
				intent.setClass(DeviceManagerActivity.this,
						SetSysDatetimeActivity.class);
				startActivity(intent);
				break;
			case R.id.set_admin:// 远程设置亲情号管理员
				intent.setClass(DeviceManagerActivity.this,
						TransferAdminActivity.class);
				// Started for a result so onActivityResult can react to the admin handover.
				startActivityForResult(intent, adminRequestCode);
				break;
			case R.id.public_titlebar_image_left:// 返回
				finish();
				break;
			}
		}else{
			showToastResId(R.string.no_admin);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);

		initViews();
		initListeners();
	}
}
