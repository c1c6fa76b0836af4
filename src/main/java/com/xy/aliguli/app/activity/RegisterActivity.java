package com.xy.aliguli.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.util.DeviceUtils;
import com.xy.aliguli.app.util.StringUtils;

/**
 * @description 注册; the phone number, password and country code go back to LoginActivity (request 2001)
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**  标题栏文本 */
	private TextView titleText;
	/**  国家代码 */
	private TextView countryCodeText;
	/**  手机号输入框 */
	private EditText usernameInput;
	/**  密码输入框 */
	private EditText passwordInput;

	String username;
	String password;
	String countryCode = "0086";
	boolean registered = false;

	/**
	 * 提交注册请求
	 */
	private void submitRegister() {
		username = usernameInput.getText().toString();
		password = passwordInput.getText().toString();
		if (StringUtils.isNullOrEmpty(username)) {
			showAlert(R.string.number_null);
			return;
		}

		if (StringUtils.isNullOrEmpty(password)) {
			showAlert(R.string.password_null);
			return;
		}

		showLoading(getString(R.string.registering));
		RequestParams params = new RequestParams();
		params.put("user", countryCode + username);
		params.put("upass", password);
		params.put("country", countryCode);
		params.put("udid", DeviceUtils.getUdid(this));

		AsyncHttpUtil.post("http://api.service.example//user/register.php",
				params, new RegisterResponseHandler(this));
	}

	private void showAlert(int messageId) {
		new AlertDialog.Builder(this).setMessage(messageId)
				.setPositiveButton(R.string.dialog_ok, new RegisterDismissListener(this))
				.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// LoginActivity opens this screen by itself only the first time
		settings.putBoolean("is_reg", false);

		initViews();
	}

	protected void initViews() {
		// 通用标题栏
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.register_title));

		countryCodeText = (TextView) findViewById(R.id.tv_country_code);
		countryCodeText.setText("+86");
		if (getResources().getConfiguration().locale.toString().toLowerCase()
				.contains("it")) {
			countryCode = "0039";
			countryCodeText.setText("+39");
		}

		usernameInput = (EditText) findViewById(R.id.et_username);
		passwordInput = (EditText) findViewById(R.id.et_password);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2000 && resultCode == RESULT_OK) {
			countryCode = data.getStringExtra("code");
			countryCodeText.setText("+" + countryCode.substring(2));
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
			intent.setClass(this, CountryCodeActivity.class);
			startActivityForResult(intent, 2000);
			break;
		case R.id.tv_declare:
			intent = new Intent();
			intent.setClass(this, HtmlActivity.class);
			intent.putExtra("type", "declare");
			startActivity(intent);
			break;
		case R.id.btn_register:
			submitRegister();
			break;
		}
	}
}
