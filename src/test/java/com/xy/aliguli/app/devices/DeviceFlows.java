/*
 * Shared navigation for the device tests: both helpers log in from the start and then open a
 * screen, one through a settings row and one through the home tab's menu.
 */
package com.xy.aliguli.app.devices;

import android.app.Activity;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;

/**
 * The steps the watch and group tests share: from the settings tab or the home tab's menu to a screen.
 */
class DeviceFlows {

	/**
	 * The logged-in user's id as the server keys accounts: the country code followed by
	 * Flows.PHONE.
	 */
	static final String USER = "0086" + Flows.PHONE;
	/** The data file's second watch (password 654321), in nobody's group at the start. */
	static final String WATCH2 = "860000000000002";
	/**
	 * A second account that the tests use as another carer or as admin.
	 */
	static final String OTHER = "008613800000009";

	/** Logs in from the start (the app opens on the settings tab) and taps the settings row. */
	static <T extends Activity> T fromSettings(Host host, int row, Class<T> cls) {
		Flows.login(host);
		return Flows.open(host, row, cls);
	}

	/** Logs in from the start, opens the home tab, waits for it to know the current watch's group, and taps its menu entry. */
	static <T extends Activity> T fromHome(final Host host, int label, Class<T> cls) {
		Flows.login(host);
		Flows.openTab(host, 0);
		// Waits until there is no current watch or its admin field has been filled, so the menu is
		// tapped only once the group is known.
		host.until(new Host.Condition() {
			public boolean met() {
				BaseApplication app = (BaseApplication) host.app;
				return app.getOldInfo() == null || app.getOldInfo().getAdmin() != null;
			}
		}, 10000);
		// The entry is found by its label rather than a fixed position, then the target screen is
		// awaited for up to 5 seconds.
		Flows.tapMenu(host, Flows.menuPosition(host, label));
		return host.until(cls, 5000);
	}
}
