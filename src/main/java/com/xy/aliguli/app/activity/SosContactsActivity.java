/*
 * Reuses the phone-book editing screen under an SOS title. Its submitPhoneBook instead sends the
 * collected contacts to the IM service as an SOS message for the current device.
 */
package com.xy.aliguli.app.activity;

import android.os.Bundle;
import android.util.Log;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.entity.SystemContactsEntity;
import com.xy.aliguli.app.net.ImServiceCommands;
import com.xy.aliguli.app.net.ProtocolMessageBuilder;

import java.util.ArrayList;

public class SosContactsActivity extends SetPhoneBookActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.sos_title));
	}

	@Override
	public void submitPhoneBook() {
		// Nothing is sent without device info, since its IMEI addresses the message.
		if (app.getOldInfo() == null) {
			return;
		}
		ArrayList<SystemContactsEntity> contactsList = collectContacts();
		for (SystemContactsEntity entry : contactsList) {
			Log.i("life", entry.toString());
		}
		if (contactsList == null || contactsList.size() == 0) {
			showToastResId(R.string.phonebook_mobile_null);
			return;
		}
		// Loading and the timer start before the request goes out.
		showLoading(getText(R.string.setting).toString());
		startTimer();
		String account = app.getPersonInfo().getUsername(this);
		String imei = app.getOldInfo().getImei();
		ProtocolMessageBuilder messageBuilder = new ProtocolMessageBuilder();
		ImServiceCommands.sendRequest(this, messageBuilder.buildSosMessage(
				messageBuilder.currentTimestamp(), account, imei, contactsList));
		// isSending is set and the adapter's contact copy is cleared only after the request is
		// handed to the IM service.
		isSending = true;
		if (phoneBookAdapter != null) {
			phoneBookAdapter.clearContactsCopy();
		}
	}

}
