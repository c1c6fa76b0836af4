/*
 * Steps shared by the settings tests, each driving the app through Host and waiting on conditions
 * rather than sleeping. They reach device manager rows or the invite screen after a login, work
 * the contacts picker, read what the stub server got for the watch, and force a screen's reply
 * wait to time out. openManagerRow and openInvite begin with a login, so they expect the app at
 * its start.
 */
package com.xy.aliguli.app.settings;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.activity.InviteFriendActivity;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.activity.SelectSystemContactsActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * The steps the settings tests share: from the start to a row of the device manager, the contacts picker,
 * and what the watch's server received.
 */
class SettingsFlows {

	/** Logs in from the start, opens the device manager from the home tab's menu and one of its rows. */
	static <T extends Activity> T openManagerRow(Host host, int row, Class<T> cls) {
		Flows.login(host);
		Flows.openDeviceManager(host);
		return Flows.open(host, row, cls);
	}

	/** Logs in from the start and opens the settings tab's invite row. */
	static InviteFriendActivity openInvite(Host host) {
		Flows.login(host);
		// Opens the tab at index 2, the one holding the invite row.
		MainActivity main = Flows.openTab(host, 2);
		main.findViewById(R.id.rl_setting_invite).performClick();
		return host.until(InviteFriendActivity.class, 5000);
	}

	/** Taps the add button and waits for the picker to show the phone's six contacts. */
	static SelectSystemContactsActivity openPicker(Host host, View add) {
		add.performClick();
		final SelectSystemContactsActivity picker = host.until(SelectSystemContactsActivity.class, 5000);
		host.until(new Host.Condition() {
			public boolean met() {
				// Six rows ends the wait, matching a contacts list of six people; a list of any
				// other size never meets it.
				return ((ListView) picker.findViewById(R.id.lv_contacts_list)).getAdapter().getCount() == 6;
			}
		}, 5000);
		return picker;
	}

	/** Taps the picker's row at the position. */
	static void tick(Host host, SelectSystemContactsActivity picker, int position) {
		ListView list = (ListView) picker.findViewById(R.id.lv_contacts_list);
		// getView builds a row for the click to carry; the position also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Runs the host 50 ms, so the click's handlers finish before the caller reads the screen.
		host.run(50);
	}

	/** Waits for the watch's server to hold a message of the command for the watch, and returns it. */
	static String sent(Host host, final StubServer server, final String command) {
		host.until(new Host.Condition() {
			public boolean met() {
				return server.lastCommand(Flows.WATCH, command) != null;
			}
		}, 10000);
		// Asked again after the wait, since the condition does not keep the value it saw.
		return server.lastCommand(Flows.WATCH, command);
	}

	/**
	 * Lets 57 of the 60 one-second ticks the screen waits for the watch's reply pass at once (the count, a field
	 * of the screen, may be private), then waits for the failure toast, for the loading to go and for the timeout
	 * task's thread to end.
	 */
	static void timeOut(Host host, Activity screen, String count, final String task) throws Exception {
		// Lets the save just tapped start its wait before the counter is moved.
		host.run(100);
		// Counting toasts from here makes sure the failure toast checked is a new one, not one
		// shown earlier.
		final int toasts = ShadowToast.shownToastCount();
		// getDeclaredField looks only in the screen's own class, so the counter must be declared
		// there, not in a superclass.
		Field field = screen.getClass().getDeclaredField(count);
		field.setAccessible(true);
		field.setInt(screen, 57);
		final String failure = host.app.getString(R.string.set_failure);
		host.until(new Host.Condition() {
			public boolean met() {
				// All four must hold at once: a newer toast, its text the failure message, the
				// latest dialog closed, and no thread inside the timeout task's class.
				return ShadowToast.shownToastCount() > toasts && failure.equals(Host.toast())
						&& !ShadowDialog.getLatestDialog().isShowing() && !runs("com.xy.aliguli.app.activity." + task);
			}
		}, 10000);
	}

	/** Whether some thread is in a method of the class. */
	private static boolean runs(String className) {
		// Scans every live thread's whole stack; a frame anywhere in it counts, not just the top
		// one.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}
}
