/*
 * Lets the logged-in user change their password. It shows the phone number and country code,
 * checks the three input fields, and posts the old and new passwords, each Base64-encoded and then
 * URL-encoded, to a handler built with this activity.
 */
package com.xy.aliguli.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.util.Base64Encoder;
import com.xy.aliguli.app.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleView;
	private Button confirmButton;
	private TextView usernameView;
	private TextView countryCodeView;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private String countryCode;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password); 
		initViews();
		bindListeners();
	}

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.modify_password_title));
		confirmButton = (Button) findViewById(R.id.public_titlebar_button_right);
		confirmButton.setText(getString(R.string.complete));
		confirmButton.setVisibility(View.VISIBLE);
		usernameView = (TextView) findViewById(R.id.tv_username);
		countryCodeView = (TextView) findViewById(R.id.tv_country_code);
		usernameView.setText(app.getPersonInfo().getPhoneNumber());
		countryCode = app.getPersonInfo().getCountryCode();
		// Drops the first two characters of the country code and prefixes "+", e.g. "0086" becomes
		// "+86"; this needs at least two characters.
		countryCodeView.setText("+" + countryCode.substring(2));
		oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
		newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.et_confirm_password);
	}

	protected void bindListeners() {
		// Only the title bar's right button is bound to this listener here.
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		case R.id.public_titlebar_button_right:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and the first failure shows its toast: empty old, empty new, empty
	 * confirm, a new password not 6–20 letters, digits or underscores (e.g. "abc12" is too short),
	 * then a mismatch. Only old and new passwords are sent.
	 */
	private void submit() {
		String oldPassword = oldPasswordEdit.getText().toString();
		String newPassword = newPasswordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();

		if (StringUtils.isNullOrEmpty(oldPassword)) {
			showToastResId(R.string.password_null
					);
		} else if (StringUtils.isNullOrEmpty(newPassword)) {
			showToastResId(R.string.new_password_hint);
		} else if (StringUtils.isNullOrEmpty(confirmPassword)) {
			showToastResId(R.string.confirm_password_hint);
		} else if (!newPassword.matches("[a-zA-Z0-9_]{6,20}")) {
			showToastMessage(getString(R.string.password_not_match2));
		} else if (!newPassword.equals(confirmPassword)) {
			showToastMessage(getString(R.string.password_not_match));
		} else {
			RequestParams params = new RequestParams();
			try {
				// Bytes come from the platform default charset. URL encoding then turns Base64
				// characters such as "+", "/" and "=" into percent escapes.
				oldPassword = new String(Base64Encoder.encode(
						oldPassword.getBytes(), 2));
				oldPassword = URLEncoder.encode(oldPassword, "UTF-8");
				params.put("oldpwd", oldPassword);
				newPassword = new String(Base64Encoder.encode(
						newPassword.getBytes(), 2));
				newPassword = URLEncoder.encode(newPassword, "UTF-8");
				params.put("newpwd", newPassword);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			AsyncHttpUtil.post("http://api.service.example//user/modifpass.php", params,
					new ModifyPasswordResponseHandler(this));
		}
		
	}

}
