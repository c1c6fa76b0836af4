/*
 * Chooser screen that opens either the add-carefor or the add-admin screen with request code 102.
 * When either one returns result code 101, it passes 101 back to its own caller and closes.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;

/**
 * 添加被监护人选择页
 */
public class AddDeviceActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleText;

	protected void initViews() {
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.add_device_title));
	}

	protected void bindListeners() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 添加被监护人成功
		if (101 == resultCode
				&& 102 == requestCode) {
			// The result is set before finish so the caller receives it.
			setResult(101);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		case R.id.add_carefor:
			Intent addCareforIntent = new Intent(AddDeviceActivity.this, AddCareforActivity.class);
			startActivityForResult(addCareforIntent, 102);
			break;

		case R.id.add_admin:
			Intent addAdminIntent = new Intent(AddDeviceActivity.this, AddAdminActivity.class);
			startActivityForResult(addAdminIntent, 102);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		initViews();
		bindListeners();
	}

}
