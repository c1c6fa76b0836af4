/*
 * Screen for adding a monitored person from an invitation code plus an IMEI that can be typed or
 * scanned. On completion both fields must be non-empty. A four-character code is sent as a
 * verification code to the attention endpoint; a code of any other length is sent as a password to
 * the admin-group endpoint. Each post shows a loading message first and gives its response handler
 * this activity and the submitted values. The IMEI field's text is what is sent as the mobile
 * parameter.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.util.DeviceUtils;
import com.xy.aliguli.app.util.StringUtils;

//AddCarefor
public class AddCareforActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout scanLayout;
	private EditText invitationCodeEdit;
	private EditText oldImeiEdit;

	private TextView titleText;
	private Button rightButton;
	private Button okButton;
	private RelativeLayout smsHelpLayout;

	/**
	 * Scanner results count only when both the request code and the result code equal this value.
	 */
	private final int scanRequestCode = 100;

	protected void initViews() {
		smsHelpLayout = (RelativeLayout) findViewById(R.id.sms_help);
		okButton = (Button) findViewById(R.id.ok);
		scanLayout = (LinearLayout) findViewById(R.id.scan);

		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.add_carefor_title));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.complete));
		invitationCodeEdit = (EditText) findViewById(R.id.et_invitationcode);
		oldImeiEdit = (EditText) findViewById(R.id.et_input_old_imei);
	}

	protected void bindListeners() {
		scanLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (scanRequestCode == requestCode
				&& scanRequestCode == resultCode) {
			oldImeiEdit.setText(data.getStringExtra("imei"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @Title: addCarefor
	 * @Description: 向平台发送添加被监护人请求
	 * @param code
	 *            验证码
	 * @param careforMobile
	 *            被监护人手机号
	 */
	final void addCarefor(final String code, String careforMobile) {
		
		showLoading(getString(R.string.add_carefor));
		// Username is read from the shared person info at call time.
		String username = app.getPersonInfo().getUsername(this);

		String udid = DeviceUtils.getUdid(this);
		RequestParams params = new RequestParams();
		params.put("user", username);
		params.put("mobile", careforMobile);
		params.put("udid", udid);
		params.put("code", code);
		params.put("action", "adduser");

		AsyncHttpUtil.post("http://api.service.example//user/attention.php", params,
				new AddCareforResponseHandler(this, careforMobile));
	}

	/**
	 * @Title: addDevice
	 * @Description: 向平台发送添加被监护人请求
	 * @param careforMobile
	 *            被监护人手机号
	 * @param careforPassword
	 *            被监护人密码
	 */
	private void addDevice(final String careforMobile,
			final String careforPassword) {
		
		showLoading(getString(R.string.add_device));
		String udid = DeviceUtils.getUdid(this);

		String username = app.getPersonInfo().getUsername(this);
		RequestParams params = new RequestParams();
		params.put("user", username);
		params.put("mobile", careforMobile);
		params.put("udid", udid);
		// The invitation code from the form is sent here as the password field.
		params.put("pass", careforPassword);
		params.put("action", "adduser");

		// The response handler also receives the username and password, which addCarefor's handler
		// does not get.
		AsyncHttpUtil.post("http://api.service.example//user/admingroup.php", params,
				new AddCareforWithImeiResponseHandler(this, careforMobile,
						username, careforPassword));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		case R.id.ok:
			// Only hides the SMS help panel; nothing else changes.
			smsHelpLayout.setVisibility(View.GONE);
			break;
		case R.id.scan:
			Intent intent = new Intent(AddCareforActivity.this,
					CaptureActivity.class);
			startActivityForResult(intent, scanRequestCode);
			break;

		case R.id.public_titlebar_button_right:
			String invitationCode = invitationCodeEdit.getText().toString();
			String oldImei = oldImeiEdit.getText().toString();
			// Code emptiness is checked before the IMEI, so an empty code is reported first even
			// when both are empty.
			if (StringUtils.isNullOrEmpty(invitationCode)) {
				showToastResId(R.string.input_invitation_code);
			} else if (StringUtils.isNullOrEmpty(oldImei)) {
				showToastResId(R.string.input_imei);
			} else {
				int length = invitationCode.length();
				// Length picks the request, e.g. "1234" goes to addCarefor and a five-character
				// "ab123" goes to addDevice as the password.
				if (length == 4) {
					addCarefor(invitationCode, oldImei);
				} else {
					addDevice(oldImei, invitationCode);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_carefor);
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
