/*
 * Drives the volume and date-time screens of the device manager end to end against the stub
 * server. A value is chosen through the screen's own controls, saving sends a setsys command for
 * the watch, and each test checks the exact command text, the success toast and the return to the
 * device manager. A third test takes the watch offline, so no reply comes, and checks both
 * screens' one-minute timeouts through SettingsFlows.timeOut.
 */
package com.xy.aliguli.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.DeviceManagerActivity;
import com.xy.aliguli.app.activity.SetSysDatetimeActivity;
import com.xy.aliguli.app.activity.SetSysVolActivity;
import com.xy.aliguli.app.view.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The watch's volume and its date and time, set from the device manager.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSystemTest extends WithServer {

	@Test
	public void pickedVolumeGoesToTheWatch() {
		SetSysVolActivity vol = SettingsFlows.openManagerRow(host, R.id.set_vol, SetSysVolActivity.class);
		TextView value = (TextView) vol.findViewById(R.id.vol);
		// The screen opens showing volume 7.
		assertEquals("7", value.getText().toString());
		value.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item index 3 of the dialog is volume 3, as the next assert checks.
		shadowOf(dialog).clickOnItem(3);
		assertEquals("3", value.getText().toString());

		vol.findViewById(R.id.public_titlebar_button_right).performClick();
		String sent = SettingsFlows.sent(host, server, "setsys");
		assertTrue(sent, sent.startsWith("setsys$"));
		// The command carries the phone with its 0086 prefix, then the watch's IMEI, then the
		// chosen volume.
		assertTrue(sent, sent.endsWith("$0086" + Flows.PHONE + "$IMEI=" + Flows.WATCH + "$VOL=3$$"));
		host.untilToast(host.app.getString(R.string.set_success));
		host.until(DeviceManagerActivity.class, 5000);
	}

	@Test
	public void wheelsGiveThePaddedDatetimeTheWatchGets() {
		SetSysDatetimeActivity datetime = SettingsFlows.openManagerRow(host, R.id.set_datetime, SetSysDatetimeActivity.class);
		TextView value = (TextView) datetime.findViewById(R.id.datetime);
		value.performClick();
		assertEquals(View.VISIBLE, datetime.findViewById(R.id.datetime_layout).getVisibility());
		((WheelView) datetime.findViewById(R.id.years)).setCurrentItem(2024 - 1935);
		((WheelView) datetime.findViewById(R.id.months)).setCurrentItem(0);
		((WheelView) datetime.findViewById(R.id.day)).setCurrentItem(30);
		((WheelView) datetime.findViewById(R.id.hour)).setCurrentItem(9);
		((WheelView) datetime.findViewById(R.id.minute)).setCurrentItem(7);
		// January 31st, then the month wheel is dragged on to February: 29 days in 2024
		WheelView months = (WheelView) datetime.findViewById(R.id.months);
		// One wheel item is taken as 36 dp; the drag below moves the finger up by one item height,
		// from 2 * item to item, turning the month wheel on by one.
		int item = (int) (36 * months.getResources().getDisplayMetrics().density);
		long now = SystemClock.uptimeMillis();
		months.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 2 * item, 0));
		months.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, 10, item, 0));
		months.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, item, 0));
		// The year item 2024 - 1935 reads 2024, and January 31st becomes February 29th, the day
		// clamped to the last day of the leap-year month; hour and minute items 9 and 7 show
		// zero-padded.
		assertEquals("2024-02-29 09:07", value.getText().toString());
		datetime.findViewById(R.id.confirm).performClick();
		// Confirming keeps the text as it was and hides the wheels.
		assertEquals("2024-02-29 09:07", value.getText().toString());
		assertEquals(View.GONE, datetime.findViewById(R.id.datetime_layout).getVisibility());

		datetime.findViewById(R.id.public_titlebar_button_right).performClick();
		String sent = SettingsFlows.sent(host, server, "setsys");
		// The watch gets the datetime as yyyyMMdd-HHmmss, with the seconds always 00.
		assertTrue(sent, sent.endsWith("$IMEI=" + Flows.WATCH + "$DATETIME=20240229-090700$$"));
		host.untilToast(host.app.getString(R.string.set_success));
		host.until(DeviceManagerActivity.class, 5000);
	}

	/** No reply from the watch in a minute, on each screen: the failure shows, the loading goes, the timer ends. */
	@Test
	public void noReplyInAMinuteShowsFailureAndEndsTheWait() throws Exception {
		SetSysVolActivity vol = SettingsFlows.openManagerRow(host, R.id.set_vol, SetSysVolActivity.class);
		// With the watch offline no reply comes, so the save can only end by timing out.
		server.device().setOnline(Flows.WATCH, false);
		vol.findViewById(R.id.public_titlebar_button_right).performClick();
		// On this screen the counter field is named elapsed.
		SettingsFlows.timeOut(host, vol, "elapsed", "SetSysVolTimeoutTask");

		// Goes back to the device manager, so both timeouts run in one app session.
		vol.findViewById(R.id.public_titlebar_image_left).performClick();
		host.until(DeviceManagerActivity.class, 5000);
		SetSysDatetimeActivity datetime = Flows.open(host, R.id.set_datetime, SetSysDatetimeActivity.class);
		datetime.findViewById(R.id.public_titlebar_button_right).performClick();
		SettingsFlows.timeOut(host, datetime, "elapsed", "SetSysDatetimeTimeoutTask");
	}
}
