/*
 * Collects a contact and a feedback text and validates them. It then posts them, along with the
 * device maker and model and the user name, to the feedback endpoint, and FeedbackResponseHandler
 * receives the reply. The title bar's right button triggers the submission through onClick.
 */
package com.xy.aliguli.app.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.util.StringUtils;

/**
 * @description 系统反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	/**  标题栏文本 */
	private TextView titleText;
	/**  标题栏右侧按钮 */
	private Button submitButton;
	/**  联系方式输入框 */
	private EditText contactInput;
	/**  反馈信息输入框 */
	private EditText descInput;
	
	/**
	 * Stays null when no person info exists at onCreate.
	 */
	private String username;

	/**
	 * 建议提交
	 */
	private void submitFeedback() {
		// Checks run in order and stop at the first failure: empty contact, empty text, then a
		// contact that is neither an email address nor all digits.
		String contact = contactInput.getText().toString();
		String desc = descInput.getText().toString();
		
		if (StringUtils.isNullOrEmpty(contact)) {
			showToast(getString(R.string.feedback_contact_null));
		} else if (StringUtils.isNullOrEmpty(desc)) {
			showToast(getString(R.string.feedback_contant_null));
		} else if (!(isValidEmail(contact) || contact.matches("[0-9]*"))) {
			showToast(getString(R.string.feedback_contact_error));
		} else {
			showLoading(getString(R.string.submitting));
			
			RequestParams params = new RequestParams();
			// Maker and model are joined with one space, such as a maker "Acme" and model "X1"
			// giving "Acme X1".
			params.put("mode", Build.MANUFACTURER + " " + Build.MODEL);// 系统型号 
			params.put("contact",contact);// 联系方式
			params.put("body",desc);// 反馈正文
			params.put("user", username);// 申请人用户名

			AsyncHttpUtil.post("http://api.service.example//user/feedback.php", params,
					new FeedbackResponseHandler(FeedbackActivity.this));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		if (app.getPersonInfo() != null) {
			username = app.getPersonInfo().getUsername(this);
		}

		initViews();
		initListeners();
	}

	protected void initViews() {
		// 通用标题栏
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.feedback_title));

		// 显示右侧按钮
		submitButton =(Button)findViewById(R.id.public_titlebar_button_right);
		submitButton.setText(getString(R.string.submit));
		submitButton.setVisibility(View.VISIBLE);
		
		contactInput = (EditText) findViewById(R.id.et_contact);
		descInput = (EditText) findViewById(R.id.et_desc);
	}
	
	public boolean isValidEmail(String mail) {
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		return mail.matches(regex);
	}

	protected void initListeners() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left: // 返回
			finish();
			break;
		case R.id.public_titlebar_button_right: // 提交
			submitFeedback();
			break;
		}
	}
}
