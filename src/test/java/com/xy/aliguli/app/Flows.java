/*
 * Drives the app through its screens in tests. Each helper performs one user step on a Host and
 * returns the activity it ends on, so tests can chain them, for example login, then openTab, then
 * tapMenu. SharedPrefs flags are written before launch and decide the route from the guide screen.
 * The later steps act on host.top(), the activity in front, so each one needs the screen the step
 * before left on top.
 */
package com.xy.aliguli.app;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.xy.aliguli.app.activity.DeviceManagerActivity;
import com.xy.aliguli.app.activity.GuideActivity;
import com.xy.aliguli.app.activity.LoginActivity;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.activity.RegisterActivity;
import com.xy.aliguli.app.util.SharedPrefs;

/**
 * What a user does in the app, step by step, shared by the tests of several jobs.
 */
public class Flows {

	/** The account the stand-in server seeds: admin of watch 860000000000001. */
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";
	public static final String WATCH = "860000000000001";

	/** From the launcher, past the guide, to the screen the login screen opens over itself the first time. */
	public static RegisterActivity openRegister(Host host) {
		// The flag is written before the launch, so GuideActivity starts with is_frist already
		// false.
		SharedPrefs.getInstance(host.app).putBoolean("is_frist", false);
		host.launch(GuideActivity.class);
		return host.until(RegisterActivity.class, 5000);
	}

	/** From the launcher, past the guide and the first-time register screen (its back arrow), to the login screen. */
	public static LoginActivity openLogin(Host host) {
		// is_reg counts as true when unset; only an explicit false skips the register screen and
		// goes from the guide straight to login.
		if (!SharedPrefs.getInstance(host.app).getBoolean("is_reg", true)) {
			SharedPrefs.getInstance(host.app).putBoolean("is_frist", false);
			host.launch(GuideActivity.class);
			return host.until(LoginActivity.class, 5000);
		}
		// Otherwise the register screen is in front, and pressing its left title-bar image is the
		// step that goes back to login.
		openRegister(host).findViewById(R.id.public_titlebar_image_left).performClick();
		LoginActivity login = host.until(LoginActivity.class, 5000);
		return login;
	}

	/** Logs in from the start with the given phone number (country 0086) and waits for the main screen. */
	public static MainActivity login(Host host, String phone, String password) {
		LoginActivity login = openLogin(host);
		((EditText) login.findViewById(R.id.et_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// This wait for MainActivity gets 15000, three times the limit of the other screen waits
		// here.
		return host.until(MainActivity.class, 15000);
	}

	/**
	 * Logs in with the PHONE and PASSWORD constants.
	 */
	public static MainActivity login(Host host) {
		return login(host, PHONE, PASSWORD);
	}

	/**
	 * Opens a tab of the main screen (0 home, 1 messages, 2 settings) as a tap on it does, and lets its fragment show.
	 * (Robolectric's TabHost keeps the tab indicators out of the TabWidget, so they cannot be tapped.)
	 */
	public static MainActivity openTab(Host host, int index) {
		MainActivity main = host.until(MainActivity.class, 5000);
		main.tabHost.setCurrentTab(index);
		// host.run(100) comes after the tab switch, so the tab's fragment can show before the
		// caller looks for its views.
		host.run(100);
		return main;
	}

	/** Runs until the top activity is of the class, after a click that opens it. */
	public static <T extends Activity> T open(Host host, int viewId, Class<T> cls) {
		// The click goes to the view on whatever activity is in front, so the caller must have
		// that screen on top.
		host.top().findViewById(viewId).performClick();
		return host.until(cls, 5000);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the entry at the position of the home menu (the main screen on top, on its home tab). */
	public static void tapMenu(Host host, int position) {
		GridView menu = (GridView) host.top().findViewById(R.id.gv_menu);
		// getView builds a new row view to pass as the clicked view, and the position doubles as
		// the item id.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	/** The position of the home menu's entry with that label. */
	public static int menuPosition(Host host, int label) {
		GridView menu = (GridView) host.top().findViewById(R.id.gv_menu);
		String text = host.app.getString(label);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// label is a string resource id, resolved once through host.app; the first row whose
			// texts contain it wins, so a repeated label gives the lower position.
			if (Host.texts(menu.getAdapter().getView(i, null, menu)).contains(text)) {
				return i;
			}
		}
		// Fails the test when no row carries the label.
		throw new AssertionError("no home menu entry " + text);
	}

	/** From the main screen to the home's device manager, once the home knows the user is the watch's admin. */
	public static void openDeviceManager(final Host host) {
		openTab(host, 0);
		// Waits until the application's getOldInfo().getAdmin() reads "1" before tapping, with a
		// limit of 10000.
		host.until(new Host.Condition() {
			public boolean met() {
				return "1".equals(((BaseApplication) host.app).getOldInfo().getAdmin());
			}
		}, 10000);
		tapMenu(host, menuPosition(host, R.string.device_manager_title));
		host.until(DeviceManagerActivity.class, 5000);
	}
}
