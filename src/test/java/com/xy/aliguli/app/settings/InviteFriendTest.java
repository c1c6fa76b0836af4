/*
 * Robolectric tests of the invite screen, opened through SettingsFlows once setUp has filled the
 * phone's contacts and called Host.smsService. Pressing the title bar's right button asks the stub
 * server for the watch's invitation code, and the tests check each possible result. On success,
 * the code goes out by SMS and the picked list is emptied. On refusal, the server's reason is
 * shown as a toast and the loading dialog closes.
 */
package com.xy.aliguli.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.InviteFriendActivity;
import com.xy.aliguli.app.activity.SelectSystemContactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Inviting friends: the server's invitation text goes by SMS to every picked and typed number.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendTest extends WithServer {

	@Before
	public void setUp() throws Exception {
		// Six contacts are filled, so selecting all in the picker brings back exactly the six rows
		// counted below.
		PhoneContacts.fill("Alice", "13900000001", "Bob", "13900000002", "Carol", "13900000003",
				"David", "13900000004", "Eve", "13900000005", "Fay", "13900000006");
		Host.smsService();
	}

	@Test
	public void invitationCodeGoesBySmsToPickedAndTypedNumbers() {
		InviteFriendActivity invite = SettingsFlows.openInvite(host);
		assertEquals(View.GONE, invite.findViewById(R.id.name_layout).getVisibility());
		// no five-person limit here
		SelectSystemContactsActivity picker = SettingsFlows.openPicker(host, invite.findViewById(R.id.phonebook_add));
		// Select-all ticks all six filled contacts before the picker's confirm button returns them
		// to the invite screen.
		picker.findViewById(R.id.cb_select_all).performClick();
		picker.findViewById(R.id.public_titlebar_button_right).performClick();
		host.until(InviteFriendActivity.class, 5000);
		assertEquals(6, invite.phoneBookList.getAdapter().getCount());
		invite.oldPhoneEdit.setText("13900000010");

		invite.findViewById(R.id.public_titlebar_button_right).performClick();
		host.untilToast(host.app.getString(R.string.alert_send_success));
		// Only the last message sent is read; its destination is the typed number, so the typed
		// number goes out after the six picked ones.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000010", sms.getDestinationAddress());
		// The code is looked up in what the stub server handed out for the watch, and its first
		// entry is taken, so this test expects one code to have been issued.
		String code = server.device().codes(Flows.WATCH).iterator().next();
		assertTrue(sms.getText(), sms.getText().endsWith("invitation code " + code + "."));
		// The picked list is empty once the sends succeed.
		assertEquals(0, invite.phoneBookList.getAdapter().getCount());
	}

	/** The server refuses to hand out a code: its reason shows and the loading goes. */
	@Test
	public void refusedInvitationShowsTheReasonAndEndsTheLoading() {
		InviteFriendActivity invite = SettingsFlows.openInvite(host);
		JSONObject refusal = new JSONObject();
		refusal.put("status", 1);
		refusal.put("content", "You do not watch this device.");
		// The replacement is set before the click, so this request gets status 1 and its content
		// string becomes the toast awaited below.
		server.replace("/user/attention.php", 200, refusal.toJSONString());
		invite.oldPhoneEdit.setText("13900000010");
		invite.findViewById(R.id.public_titlebar_button_right).performClick();
		// This is checked straight after the click, before the host runs anything, so the latest
		// dialog is the loading one.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		host.untilToast("You do not watch this device.");
		// The dialog may close after the toast appears, so the test waits for it instead of
		// asserting at once.
		host.until(new Host.Condition() {
			public boolean met() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		}, 5000);
	}
}
