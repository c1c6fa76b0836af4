/*
 * Screen for adding a user by phone number, using a mobile-number layout and a verification
 * layout. The completion button joins the chosen country code with the typed number. If the mobile
 * layout is showing, it posts an add request to the admin-group endpoint. Otherwise it posts the
 * verification code and number to the attention endpoint. Each request hands its response handler
 * this activity and the number. Both the title-bar back image and the hardware back key first
 * return from the verification layout to the mobile layout, and only then leave the screen.
 */
package com.xy.aliguli.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.util.DeviceUtils;
import com.xy.aliguli.app.util.StringUtils;

import java.util.ArrayList;

//add USER
public class AddAdminActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleText;
	private TextView countryCodeText;
	private Button rightButton;

	private EditText imeiEdit;
	private EditText invitationCodeEdit;
	private String mobileNumber;

	private ImageView tipImage1;
	private ImageView tipImage2;

	private int step = 1;
	/**
	 * The scanner result is accepted only when the result code equals this value as well as the
	 * request code.
	 */
	private final int scanRequestCode = 100;

	/**
	 * Exactly one of these two layouts is meant to be visible; which one decides the request sent
	 * and how back behaves.
	 */
	LinearLayout mobileLayout;
	LinearLayout verificationLayout;
	String username;

	/**
	 * Held with a two-character prefix, e.g. "0086", while the label shows "+86"; Italian locales
	 * switch it to "0039".
	 */
	private String countryCode = "0086";

	/**
	 * @Title: addCaregiver
	 * @Description: 向平台发送添加被监护人请求
	 * @param code
	 *            验证码
	 * @param careforMobile
	 *            被监护人手机号
	 */
	private void addCaregiver(final String code, String careforMobile) {
		
		showLoading(getString(R.string.add_carefor));
		// Reads the username again instead of using the field set in onCreate; both come from the
		// same person info.
		String username = app.getPersonInfo().getUsername(this);
		String udid = DeviceUtils.getUdid(this);

		RequestParams params = new RequestParams();
		params.put("user", username);
		params.put("mobile", careforMobile);
		params.put("udid", udid);
		params.put("code", code);
		params.put("action", "adduser");

		AsyncHttpUtil.post("http://api.service.example//user/attention.php", params, new AddAdminSimpleResponseHandler(this, careforMobile));
	}

	/**
	 * 
	 * @Title: addDevice
	 * @Description: 向平台发送添加被监护人请求
	 * @param mobile
	 *            被监护人手机号
	 */
	private void addDevice(String mobile) {
		
		showLoading(getString(R.string.add_device));

		// Unlike addCaregiver, sends no code and uses the username field captured in onCreate.
		String udid = DeviceUtils.getUdid(this);
		RequestParams params = new RequestParams();
		params.put("user", username);
		params.put("mobile", mobile);
		params.put("udid", udid);
		params.put("action", "adduser");

		AsyncHttpUtil.post("http://api.service.example//user/admingroup.php", params, new AddAdminResponseHandler(this, mobile));
	}

	/**
	 * @Title: sendSms
	 * @Description: 发送短信
	 */
	final void sendSms() {
		// The text is split into SMS-sized parts, each sent to the last mobileNumber the
		// completion button built, with no sent or delivery intents.
		String smsBody = getText(R.string.carefor_tips3).toString();
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(smsBody);
		for (String part : parts)
			smsManager.sendTextMessage(mobileNumber, null, part, null, null);
	}

	protected void initViews() {
		tipImage1 = (ImageView) findViewById(R.id.carefor_tips1);
		tipImage2 = (ImageView) findViewById(R.id.carefor_tips2);
		// A locale string containing "it" or "en", such as "it_IT", picks the localized tip
		// images; other locales keep the images from the layout.
		String lang = getResources().getConfiguration().locale.toString();
		if (lang.toLowerCase().contains("it")) {
			tipImage1.setImageResource(R.drawable.carefor_tips1_it);
			tipImage2.setImageResource(R.drawable.carefor_tips2_it);
		} else if (lang.toLowerCase().contains("en")) {
			tipImage1.setImageResource(R.drawable.carefor_tips1_en);
			tipImage2.setImageResource(R.drawable.carefor_tips2_en);
		}

		mobileLayout = (LinearLayout) findViewById(R.id.mobile_layout);
		verificationLayout = (LinearLayout) findViewById(R.id.verification_layout);
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getResourceText(R.string.add_admin));
		imeiEdit = (EditText) findViewById(R.id.et_imei);
		invitationCodeEdit = (EditText) findViewById(R.id.et_invitationcode);
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.complete));
		countryCodeText = (TextView) findViewById(R.id.tv_country_code);
		countryCodeText.setText("+86");
		// Same locale test as above; the Italian prefix overrides the default "+86" label set just
		// before.
		if (getResources().getConfiguration().locale.toString().toLowerCase().contains("it")) {
			countryCode = "0039";
			countryCodeText.setText("+39");
		}
	}

	protected void bindListeners() {
		countryCodeText.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (scanRequestCode == requestCode
				&& scanRequestCode == resultCode) {
			imeiEdit.setText(data.getStringExtra("imei"));
		}
		// Request 2000 is the country picker; its code keeps two leading characters, so "0039" is
		// shown as "+39".
		if(requestCode == 2000 && resultCode==Activity.RESULT_OK){
			data.getStringExtra("name");
			countryCode = data.getStringExtra("code");
			countryCodeText.setText("+"+countryCode.substring(2));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.public_titlebar_image_left:
			if (verificationLayout.getVisibility() == View.VISIBLE) {
				verificationLayout.setVisibility(View.GONE);
				mobileLayout.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			break;
		case R.id.scan:
			intent = new Intent(AddAdminActivity.this, CaptureActivity.class);
			startActivityForResult(intent, scanRequestCode);
			break;

		case R.id.tv_country_code:
			intent = new Intent();
			intent.setClass(AddAdminActivity.this, CountryCodeActivity.class);
			startActivityForResult(intent, 2000);

			break;

		case R.id.public_titlebar_button_right:
			// The number is built before validation, e.g. "0086" plus a typed "123456" gives
			// "0086123456"; only the typed part is checked for emptiness.
			mobileNumber = countryCode+imeiEdit.getText().toString();
			String verificationCode = invitationCodeEdit.getText().toString();
			if (StringUtils.isNullOrEmpty(imeiEdit.getText().toString())) {
				showToastResId(R.string.input_imei);
			} else {
				// The visible layout decides the request: the mobile layout posts to the admin
				// group, the verification layout posts code and number.
				if (mobileLayout.getVisibility() == View.VISIBLE) {
					addDevice(mobileNumber);
				} else {
					addCaregiver(verificationCode, mobileNumber);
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
		setContentView(R.layout.activity_add_admin);
		username = app.getPersonInfo().getUsername(this);
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is consumed, returning true, only when leaving the verification layout;
		// otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& verificationLayout.getVisibility() == View.VISIBLE) {
			verificationLayout.setVisibility(View.GONE);
			mobileLayout.setVisibility(View.VISIBLE);
		} else {

			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
