/*
 * Screen that sends a list of phone numbers for the device returned by app.getOldInfo. The numbers
 * come from a typed name and number, from contacts picked in SelectSystemContactsActivity, or from
 * both. The add row opens the picker with requestCode 99, and onActivityResult parses the returned
 * "jsonStr" into selectedContacts and binds a new adapter. Send gathers the adapter's contacts
 * plus the typed entry, starts a one-second timeout task, and sends a set-phone request through
 * ImServiceCommands. SetPhoneBookReceiver listens for the reply broadcast; requestClear and
 * onDestroy both reset selection flags in the shared contact cache.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.aliguli.app.BaseActivity2;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.adapter.ContactsAdapter;
import com.xy.aliguli.app.entity.SystemContactsEntity;
import com.xy.aliguli.app.crash.CrashLogger;
import com.xy.aliguli.app.net.ImServiceCommands;
import com.xy.aliguli.app.net.ProtocolMessageBuilder;
import com.xy.aliguli.app.util.JsonUtils;
import com.xy.aliguli.app.util.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置新关联手机号码
 */
public class SetPhoneBookActivity extends BaseActivity2 implements Handler.Callback, View.OnClickListener {
	
	public TextView titleText;
	public Button sendButton;
	public RelativeLayout addLayout;
	public ListView phoneBookList;
	public EditText nameEdit, oldPhoneEdit;
	public ContactsAdapter phoneBookAdapter;
	public LinearLayout layout;
	public SetPhoneBookReceiver replyReceiver;
	/**
	 * Built in onCreate with this activity as its Callback, so handleMessage runs clearMessage on
	 * the thread that created it.
	 */
	private Handler handler;
	public Timer timer;
	public TimerTask timerTask;
	/**
	 * Reset to 0 by startTimer each time a request is sent.
	 */
	public int countdown = 0;
	public boolean isSending = false;
	/**
	 * clearMessage is the handler code, and requestCode tags the picker result. This field has the
	 * same name as the onActivityResult parameter, so that method has to read it as
	 * this.requestCode.
	 */
	public final int clearMessage = 100, requestCode = 99;
	/**
	 * Stays null until a picker result arrives, and is replaced on every later pick.
	 */
	public ArrayList selectedContacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setphonebook);
		initViews();
		bindListeners();
		handler = new Handler(this);
		replyReceiver = new SetPhoneBookReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.aliguli.im.REPLY_RECEIVED");
		registerReceiver(replyReceiver, filter);
	}
	
	protected void initViews() {
		addLayout = (RelativeLayout) findViewById(R.id.phonebook_add);
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.phonebook_title));
		nameEdit = (EditText) findViewById(R.id.et_contact_name);
		oldPhoneEdit = (EditText) findViewById(R.id.et_old_phone_namber);
		phoneBookList = (ListView) findViewById(R.id.set_phone_book_list);
		layout = (LinearLayout) findViewById(R.id.ll_phone_book_layout);
		sendButton = (Button) findViewById(R.id.public_titlebar_button_right);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setText(getString(R.string.send));
		// The first adapter wraps an empty list and is not attached to the list view; until a pick
		// happens, it only supplies collectContacts.
		phoneBookAdapter = new ContactsAdapter(this, new ArrayList<SystemContactsEntity>());
	}
	
	protected void bindListeners() {
		addLayout.setOnClickListener(this);
	}
	
	/**通过手动添加或则选取的联系人**/
	public ArrayList collectContacts() {
		ArrayList list = phoneBookAdapter.getContactsCopy();
		if (list == null) {
			list = new ArrayList();
		}
		Editable name = nameEdit.getText(), phone = oldPhoneEdit.getText();
		if (name != null && !StringUtils.isNullOrEmpty(name.toString()) && phone != null && !StringUtils.isNullOrEmpty(phone.toString())) {
			SystemContactsEntity contact = new SystemContactsEntity();
			contact.setContactsName(name.toString());
			contact.setPhoneNumber(phone.toString());
			list.add(contact);
		}
		return list;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Clears the inputs and picked list, then resets the selected flags in the shared contact
		// cache. It stops after as many flags as were picked, since no more can be set.
		// selectedContacts stays null until a pick returns, and the catch covers that case after
		// the typed entry is cleared.
		case clearMessage:
			//解决取消选中状态问题
			try {
				nameEdit.setText("");
				oldPhoneEdit.setText("");
				int count = selectedContacts.size();
				selectedContacts.clear();
				phoneBookAdapter.notifyDataSetChanged();
				if (count > 0) {
					int selected = 0;
					for (SystemContactsEntity contact : (ArrayList<SystemContactsEntity>) app.systemContacts) {
						if (contact.isSelected()) {
							contact.setSelected(false);
							selected++;
							if (selected >= count) {
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}

	/**
	 * A new Timer is made on each submit; its task ticks immediately and then every second,
	 * counting from zero again.
	 */
	protected void startTimer() {
		countdown = 0;
		timer = new Timer();
		timerTask = new SetPhoneBookTimeoutTask(this);
		timer.schedule(timerTask, 0, 1000);
	}

	public void requestClear() {
		// Can be called from any thread; the clearing itself runs on the handler's thread.
		handler.sendEmptyMessage(clearMessage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && resultCode == RESULT_OK) {
			if (requestCode == this.requestCode) {
				String jsonStr = data.getStringExtra("jsonStr");
				CrashLogger.writeLog(CrashLogger.getLogFile(), "SetPhoneBookActivity", "jsonStr " + (jsonStr != null), null);
				if (jsonStr != null) {
					// A new pick replaces the earlier one: both selectedContacts and the adapter
					// are swapped for the parsed list rather than added to.
					selectedContacts = (ArrayList) JsonUtils.parseList(jsonStr, SystemContactsEntity.class);
					phoneBookAdapter = new ContactsAdapter(this, selectedContacts);
					phoneBookList.setAdapter(phoneBookAdapter);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		case R.id.public_titlebar_button_right:
			// The send must come first, because clearing the adapter's copy afterward would leave
			// collectContacts nothing to read.
			submitPhoneBook();
			if (phoneBookAdapter != null) {
				phoneBookAdapter.clearContactsCopy();
			}
			break;
		case R.id.phonebook_add:
			Intent intent = new Intent(this, SelectSystemContactsActivity.class);
			startActivityForResult(intent, requestCode);
			break;
		default:
			break;
		}
	}
	
	/**发送提交**/
	public void submitPhoneBook() {
		ArrayList list = collectContacts();
		if (list == null || list.size() == 0) {
			showToastResId(R.string.phonebook_mobile_null);
			return;
		}
		if (app.getOldInfo() != null) {
			showLoading(getText(R.string.setting).toString());
			startTimer();
			ArrayList numberArr = new ArrayList();
			for (SystemContactsEntity contacts : (ArrayList<SystemContactsEntity>) list) {
				numberArr.add(contacts.getPhoneNumber());
			}
			String username = app.getPersonInfo().getUsername(this);
			String imei = app.getOldInfo().getImei();
			ProtocolMessageBuilder pb = new ProtocolMessageBuilder();
			ImServiceCommands.sendRequest(this, pb.buildSetPhoneMessage(pb.currentTimestamp(), username, imei, list));
		}
	}
	
	public void setTitleText(String text) {
		// Null or empty text leaves the current title in place.
		if (!StringUtils.isNullOrEmpty(text)) {
			titleText.setText(text);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (replyReceiver != null) {
			unregisterReceiver(replyReceiver);
		}
		// Same reset as clearMessage: flags in the shared cache are cleared until as many as were
		// picked have been turned off.
		if (selectedContacts != null) {
			int count = selectedContacts.size();
			if (count > 0) {
				int selected = 0;
				for (SystemContactsEntity contact : (ArrayList<SystemContactsEntity>) app.systemContacts) {
					if (contact.isSelected()) {
						contact.setSelected(false);
						selected++;
						if (selected >= count) {
							break;
						}
					}
				}
			}
		}
		super.onDestroy();
	}
}
