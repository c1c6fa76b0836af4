/*
 * Robolectric tests of the phone book and SOS screens and the contacts picker they open, all
 * reached through SettingsFlows. Each test drives the screens, then reads the message the stub
 * server received through SettingsFlows.sent, along with the toasts and the list counts. Calling
 * fillContacts before opening the manager row lets the home's cache supply the contacts. Calling
 * it afterwards makes the picker load them itself. pickFive is shared by the tests that need five
 * rows already in the phone book.
 */
package com.xy.aliguli.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.DeviceManagerActivity;
import com.xy.aliguli.app.activity.SelectSystemContactsActivity;
import com.xy.aliguli.app.activity.SetPhoneBookActivity;
import com.xy.aliguli.app.activity.SosContactsActivity;
import com.xy.aliguli.app.crash.CrashLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/**
 * The phone book and the SOS numbers pushed to the watch, and the contacts picker they open.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest extends WithServer {

	/** The phone's contacts: one with a 00 number, one with a Chinese name. */
	static void fillContacts() {
		// Carol's number starts with 00 and has spaces, so it shows the normalising in what is
		// sent. The Chinese name sorts last, under Z, at position 5.
		PhoneContacts.fill("Alice", "13900000001", "Bob", "13900000002", "Carol", "0086 139 0000 0003",
				"David", "13900000004", "Eve", "13900000005", "\u5f20\u4f1f", "13900000006");
	}

	@Test
	public void pickedAndTypedNumbersGoToTheWatch() {
		// the home reads the contacts into the app's cache, which the picker shows
		fillContacts();
		// Contacts were filled before this, so the picker shows the home's cache.
		SetPhoneBookActivity book = SettingsFlows.openManagerRow(host, R.id.set_old_phone, SetPhoneBookActivity.class);
		SelectSystemContactsActivity picker = SettingsFlows.openPicker(host, book.findViewById(R.id.phonebook_add));
		// In sorted order Alice, Bob, Carol, David, Eve, then the Chinese name, rows 0 and 2 are
		// Alice and Carol.
		SettingsFlows.tick(host, picker, 0);
		SettingsFlows.tick(host, picker, 2);
		picker.findViewById(R.id.public_titlebar_button_right).performClick();
		host.until(SetPhoneBookActivity.class, 5000);
		assertEquals(2, book.phoneBookList.getAdapter().getCount());
		book.nameEdit.setText("Dan");
		// Expected to go out last, as Dan:+442079460000: the leading 00 becomes + and the spaces
		// are dropped.
		book.oldPhoneEdit.setText("0044 20 7946 0000");

		book.findViewById(R.id.public_titlebar_button_right).performClick();
		// Waits for the setphone message to reach the stub server and returns its text for the
		// checks below.
		String sent = SettingsFlows.sent(host, server, "setphone");
		// numbers starting 00 go out with + instead, spaces dropped
		assertTrue(sent, sent.startsWith("setphone$"));
		assertTrue(sent, sent.endsWith("$0086" + Flows.PHONE + "$IMEI=" + Flows.WATCH
				+ "$PHONENUM={Alice:13900000001,Carol:+8613900000003,Dan:+442079460000}$$"));
		host.untilToast(host.app.getString(R.string.set_success));
		// On success both the picked list and the typed name are cleared.
		assertEquals(0, book.phoneBookList.getAdapter().getCount());
		assertEquals("", book.nameEdit.getText().toString());
	}

	@Test
	public void sosNumbersGoToTheWatchAndTheScreenCloses() {
		SosContactsActivity sos = SettingsFlows.openManagerRow(host, R.id.set_old_sos, SosContactsActivity.class);
		// The title is checked to be the SOS one, as this screen shares the phone book's fields.
		assertEquals(sos.getString(R.string.sos_title), sos.titleText.getText().toString());
		sos.nameEdit.setText("Dan");
		sos.oldPhoneEdit.setText("13900000009");

		sos.findViewById(R.id.public_titlebar_button_right).performClick();
		String sent = SettingsFlows.sent(host, server, "sos");
		assertTrue(sent, sent.startsWith("sos$"));
		assertTrue(sent, sent.endsWith("$IMEI=" + Flows.WATCH + "$PHONENUM={Dan:13900000009}$$"));
		host.untilToast(host.app.getString(R.string.set_success));
		// After the SOS numbers succeed, the screen closes back to the device manager.
		host.until(DeviceManagerActivity.class, 5000);
	}

	@Test
	public void pickerSearchesJumpsByLetterAndKeepsToFive() {
		SetPhoneBookActivity book = SettingsFlows.openManagerRow(host, R.id.set_old_phone, SetPhoneBookActivity.class);
		// contacts added after the home looked: the picker loads them itself
		fillContacts();
		final SelectSystemContactsActivity picker = SettingsFlows.openPicker(host, book.findViewById(R.id.phonebook_add));
		final ListView list = (ListView) picker.findViewById(R.id.lv_contacts_list);
		// sorted by the initial, from pinyin for a Chinese name; a header on each letter's first row
		View last = list.getAdapter().getView(5, null, list);
		assertEquals("Z", ((TextView) last.findViewById(R.id.tv_letter)).getText().toString());
		assertEquals("\u5f20\u4f1f", ((TextView) last.findViewById(R.id.tv_contacts_name)).getText().toString());

		((EditText) picker.findViewById(R.id.et_search_input)).setText("139 0000 0003");
		host.until(new Host.Condition() {
			public boolean met() {
				return list.getAdapter().getCount() == 1;
			}
		}, 5000);
		assertEquals("Carol", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_contacts_name)).getText());
		((EditText) picker.findViewById(R.id.et_search_input)).setText("");
		host.until(new Host.Condition() {
			public boolean met() {
				return list.getAdapter().getCount() == 6;
			}
		}, 5000);

		// the side bar's Z shows the popup with the names' first characters; a tap jumps there
		View bar = picker.findViewById(R.id.right_letter_bar);
		// The touch point is scaled from the bar's laid-out height, so a height of 540 gives y =
		// 510.
		int y = bar.getHeight() * 51 / 54;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, y, 0));
		final LinearLayout names = (LinearLayout) picker.findViewById(R.id.ll_letter_bar_poptip_bottom);
		host.until(new Host.Condition() {
			public boolean met() {
				// One child is expected, since only one contact falls under Z.
				return names.getChildCount() == 1;
			}
		}, 5000);
		assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_letter_bar_poptip).getVisibility());
		assertEquals("Z", ((TextView) picker.findViewById(R.id.tv_letter_bar_poptip_top)).getText().toString());
		assertEquals("\u5f20", ((TextView) names.getChildAt(0)).getText().toString());
		// The list goes back to the top first, so the jump below has somewhere to move from.
		list.setSelection(0);
		host.run(50);
		names.getChildAt(0).performClick();
		host.run(50);
		// After the tap, the Z row at position 5 is the last one visible.
		assertEquals(5, list.getLastVisiblePosition());

		// six picked is one too many; five go back to the phone book
		picker.findViewById(R.id.cb_select_all).performClick();
		picker.findViewById(R.id.public_titlebar_button_right).performClick();
		host.untilToast(host.app.getString(R.string.select_max));
		assertTrue(host.top() == picker);
		// Row 1 is ticked a second time, which leaves five selected, as the phone book's count of
		// 5 shows.
		SettingsFlows.tick(host, picker, 1);
		picker.findViewById(R.id.public_titlebar_button_right).performClick();
		host.until(SetPhoneBookActivity.class, 5000);
		assertEquals(5, book.phoneBookList.getAdapter().getCount());
	}

	/** A typed entry alone: the failure ends the wait; the next send counts again and clears what was typed. */
	@Test
	public void noReplyInAMinuteShowsFailureAndTheNextSendCountsAgain() throws Exception {
		final SetPhoneBookActivity book = SettingsFlows.openManagerRow(host, R.id.set_old_phone, SetPhoneBookActivity.class);
		// With the watch offline no reply comes, so only the countdown can end the wait.
		server.device().setOnline(Flows.WATCH, false);
		book.nameEdit.setText("Dan");
		book.oldPhoneEdit.setText("13900000009");
		book.findViewById(R.id.public_titlebar_button_right).performClick();
		SettingsFlows.sent(host, server, "setphone");
		// Makes the countdown end the wait, using the activity field and the task name given.
		SettingsFlows.timeOut(host, book, "countdown", "SetPhoneBookTimeoutTask");

		server.device().setOnline(Flows.WATCH, true);
		// The toast count is taken before the second send. Exactly one new toast after 1500 ms
		// shows that the earlier countdown added no late failure toast.
		int toasts = ShadowToast.shownToastCount();
		book.findViewById(R.id.public_titlebar_button_right).performClick();
		host.untilToast(host.app.getString(R.string.set_success));
		host.run(1500);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// The typed fields survive the failure, so the second send resends them; they are cleared
		// only on success.
		assertEquals("", book.nameEdit.getText().toString());
		assertEquals("", book.oldPhoneEdit.getText().toString());
	}

	/** Names that start with no letter go last under "#", in the order the phone gives them. */
	@Test
	public void pickerKeepsTheOrderOfNamesUnderHash() {
		SetPhoneBookActivity book = SettingsFlows.openManagerRow(host, R.id.set_old_phone, SetPhoneBookActivity.class);
		// Contacts are filled after the screen opens, so the picker loads them in this order. The
		// two names starting with digits must end up last, keeping their order.
		PhoneContacts.fill("1 Plumber", "13900000011", "2 Doctor", "13900000012", "Alice", "13900000001",
				"Bob", "13900000002", "Carol", "13900000003", "David", "13900000004");
		SelectSystemContactsActivity picker = SettingsFlows.openPicker(host, book.findViewById(R.id.phonebook_add));
		ListView list = (ListView) picker.findViewById(R.id.lv_contacts_list);
		// Rows 0 to 3 are Alice to David, so row 4 is the first under "#".
		View fifth = list.getAdapter().getView(4, null, list);
		assertEquals("#", ((TextView) fifth.findViewById(R.id.tv_letter)).getText().toString());
		assertEquals("1 Plumber", ((TextView) fifth.findViewById(R.id.tv_contacts_name)).getText().toString());
		assertEquals("2 Doctor", ((TextView) list.getAdapter().getView(5, null, list).findViewById(R.id.tv_contacts_name)).getText().toString());
	}

	@Test
	public void pickedContactsStayOutOfTheLog() throws Exception {
		fillContacts();
		SetPhoneBookActivity book = SettingsFlows.openManagerRow(host, R.id.set_old_phone, SetPhoneBookActivity.class);
		// Only what the log gains after this length is checked below.
		long logged = CrashLogger.getLogFile().length();
		pickFive(book);
		assertEquals(5, book.phoneBookList.getAdapter().getCount());
		// nor do they when the phone book goes to the watch
		book.findViewById(R.id.public_titlebar_button_right).performClick();
		SettingsFlows.sent(host, server, "setphone");
		byte[] bytes = Files.readAllBytes(CrashLogger.getLogFile().toPath());
		// The log is decoded from the earlier length onward, so lines written before the pick are
		// left out.
		String log = new String(bytes, (int) logged, bytes.length - (int) logged, "UTF-8");
		assertFalse(log, log.contains("Alice") || log.contains("13900000001"));
	}

	@Test
	@Config(qualifiers = "land")
	public void scrolledRowsKeepEachNameWithItsNumber() {
		fillContacts();
		SetPhoneBookActivity book = SettingsFlows.openManagerRow(host, R.id.set_old_phone, SetPhoneBookActivity.class);
		pickFive(book);
		// held sideways, the phone book shows two of the five rows: scrolled down and back up
		for (int i = 0; i < 6; i++) {
			// Six 40-pixel scrolls down and six back up. The sent message must still pair each
			// name with its own number, in picked order.
			book.phoneBookList.scrollListBy(40);
			host.run(20);
		}
		for (int i = 0; i < 6; i++) {
			book.phoneBookList.scrollListBy(-40);
			host.run(20);
		}
		book.findViewById(R.id.public_titlebar_button_right).performClick();
		String sent = SettingsFlows.sent(host, server, "setphone");
		assertTrue(sent, sent.endsWith("$PHONENUM={Alice:13900000001,Bob:13900000002,Carol:+8613900000003,"
				+ "David:13900000004,Eve:13900000005}$$"));
	}

	/** Brings back the picker's first five contacts, Alice to Eve, to the phone book. */
	void pickFive(SetPhoneBookActivity book) {
		SelectSystemContactsActivity picker = SettingsFlows.openPicker(host, book.findViewById(R.id.phonebook_add));
		for (int i = 0; i < 5; i++) {
			SettingsFlows.tick(host, picker, i);
		}
		picker.findViewById(R.id.public_titlebar_button_right).performClick();
		host.until(SetPhoneBookActivity.class, 5000);
		// Gives the phone book a moment to lay out the returned rows before callers count or
		// scroll them.
		host.run(50);
	}
}
