/*
 * Reuses the phone-book screen to invite contacts by SMS. submitPhoneBook joins the picked
 * contacts and any typed number into phoneNumbers, then asks the server for invite text.
 * sendInviteSms sends that text to every number. onCreate hides the name fields and routes the add
 * area to InviteClickListener.
 */
package com.xy.aliguli.app.activity;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.entity.SystemContactsEntity;
import com.xy.aliguli.app.util.DeviceUtils;
import com.xy.aliguli.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendActivity extends SetPhoneBookActivity {

	private RelativeLayout nameLayout;
	private ImageView divider;
	private SmsSentReceiver sendReceiver;
	private String phoneNumbers = "";
	private final int requestCode2 = 98;
	private String smsAction = "SMS_SEND_ACTIOIN";
	

	/**
	 * 请求成功后，把返回的短信内容发送给每个号码
	 * 
	 * @param json
	 */
	void sendInviteSms(JSONObject json) {
		String tip = json.getString("content");

		// phoneNumbers always ends with a comma, so the text up to the last comma is split:
		// "111,222," gives ["111","222"]. Long text is divided into parts, and each part goes to
		// every number with no sent or delivery callbacks.
		String[] tos = phoneNumbers.substring(0,phoneNumbers.lastIndexOf(",")).split(",");
		SmsManager smsManager = SmsManager.getDefault();
		List<String> contents = smsManager.divideMessage(tip);
		for (String phone : tos) {
			for (String text : contents) {
				smsManager.sendTextMessage(phone, null, text, null, null);
			}
		}
		
		requestClear();
		dismissLoading();
		showToast(getText(R.string.alert_send_success).toString());
		
	}

	/**
	 * 请求邀请短信内容
	 */
	private void requestSendCode() {
		// Without stored old info no request is made and no dialog appears.
		if ((app.getOldInfo() != null)) {
			showLoading(getString(R.string.sending));
			String user = app.getPersonInfo().getUsername(this);
			String mobile = app.getOldInfo().getImei();
			String udid = DeviceUtils.getUdid(this);
			RequestParams params = new RequestParams();
			params.put("user", user);
			params.put("mobile", mobile);
			params.put("udid", udid);
			params.put("action", "sendcode");
			InviteFriendResponseHandler handler = new InviteFriendResponseHandler(this);
			AsyncHttpUtil.post("http://api.backend.example//user/attention.php",
					params, handler);
		}
	}

	@Override
	public void submitPhoneBook() {
		ArrayList<SystemContactsEntity> contactsList = collectContacts();
		
		Editable editable = oldPhoneEdit.getText();
		if (editable != null) {
			String mobile = editable.toString();
			if (!StringUtils.isNullOrEmpty(mobile)) {
				SystemContactsEntity entity = new SystemContactsEntity();
				entity.setPhoneNumber(mobile);
				contactsList.add(entity);
			}
		}
		
		// Reset on each submit so numbers from an earlier attempt are not sent again. Each entry
		// gets a trailing comma.
		phoneNumbers = "";
		for (SystemContactsEntity ec : contactsList) {
			phoneNumbers += ec.getPhoneNumber() + ",";
			Log.i("life", phoneNumbers);
		}
		
		// An empty list shows a hint instead of sending a request. With only a typed number, the
		// request still goes out.
		if (contactsList != null && contactsList.size() != 0) {
			requestSendCode();
		} else {
			showToastResId(R.string.phonebook_mobile_null);
		}

	}
	
	
	//=================override activity life================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleText(getString(R.string.invite_friend_title));
		nameEdit.setVisibility(View.GONE);
		nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
		divider = (ImageView) findViewById(R.id.line);
		nameLayout.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
		addLayout.setOnClickListener(new InviteClickListener(this));
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered only when set, since unregistering a receiver that was never registered
		// throws.
		if(sendReceiver!=null){
			unregisterReceiver(sendReceiver);
		}
		super.onDestroy();
	}
}
