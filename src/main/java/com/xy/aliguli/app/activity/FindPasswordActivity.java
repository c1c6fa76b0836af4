/*
 * Sends a password-reset request for a phone number prefixed by a four-digit country code. The
 * code is 0086 by default, 0039 when the locale string contains "it", or whatever
 * CountryCodeActivity returns. FindPasswordResponseHandler receives the reply.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.util.DeviceUtils;

/**
 * @description 找回密码
 */
public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	/**  标题栏文本 */
	private TextView titleText;

	/**  头布局 */
	private LinearLayout mainLayout;
	/**  国家代码 */
	private TextView countryCodeText;
	/**  用户名输入框 */
	private EditText usernameInput;
	/**  国家代码 */
	private String countryCode = "0086";

	/**
	 * 提交找回密码请求
	 */
	private void submitFindPassword() {
		RequestParams params = new RequestParams();
		// The code and the typed number are joined with no separator, so "0086" and "12345" give
		// "008612345".
		params.put("mobile", countryCode + usernameInput.getText().toString());
		params.put("udid", DeviceUtils.getUdid(this));

		AsyncHttpUtil.post("http://api.service.example//user/findpasswd.php",
				params, new FindPasswordResponseHandler(
						FindPasswordActivity.this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);

		initViews();
		initListeners();
	}

	protected void initViews() {
		// 通用标题栏
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.find_password_title));

		mainLayout = (LinearLayout) findViewById(R.id.ll_layout1);

		countryCodeText = (TextView) findViewById(R.id.tv_country_code);
		// The label drops the leading "00" that countryCode keeps.
		countryCodeText.setText("+86");
		// Matches any locale whose lower-cased string contains "it" anywhere in it.
		if (getResources().getConfiguration().locale.toString().toLowerCase()
				.contains("it")) {
			countryCode = "0039";
			countryCodeText.setText("+39");
		}

		usernameInput = (EditText) findViewById(R.id.et_username);
	}

	protected void initListeners() {
		countryCodeText.setOnClickListener(this);
	}

	/*!
	 * 回调函数，根据请求码和结果码判断是否返回回调函数传递的值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The picker returns the code with its "00" prefix, and substring(2) turns "0039" into
		// "39" for the "+39" label. A code shorter than two characters would throw here.
		case 2000:// 国家代码选择界面返回国家代码
			if (resultCode == RESULT_OK) {
				String countryName = data.getStringExtra("name");
				countryCode = data.getStringExtra("code");
				countryCodeText.setText("+" + countryCode.substring(2));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.public_titlebar_image_left: // 返回
			finish();
			break;
		case R.id.tv_country_code:
			intent = new Intent();
			intent.setClass(FindPasswordActivity.this,
					CountryCodeActivity.class);
			// Request code 2000 pairs with the matching case in onActivityResult.
			startActivityForResult(intent, 2000);
			break;
		case R.id.btn_find_password:
			// 找回密码 
			submitFindPassword();
			break;
		}
	}
}
