package com.xy.aliguli.app;

import android.app.Activity;
import android.widget.EditText;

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
		SharedPrefs.getInstance(host.app).putBoolean("is_frist", false);
		host.launch(GuideActivity.class);
		return host.until(RegisterActivity.class, 5000);
	}

	/** From the launcher, past the guide and the first-time register screen (its back arrow), to the login screen. */
	public static LoginActivity openLogin(Host host) {
		if (!SharedPrefs.getInstance(host.app).getBoolean("is_reg", true)) {
			SharedPrefs.getInstance(host.app).putBoolean("is_frist", false);
			host.launch(GuideActivity.class);
			return host.until(LoginActivity.class, 5000);
		}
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
		return host.until(MainActivity.class, 15000);
	}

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
		host.run(100);
		return main;
	}

	/** Runs until the top activity is of the class, after a click that opens it. */
	public static <T extends Activity> T open(Host host, int viewId, Class<T> cls) {
		host.top().findViewById(viewId).performClick();
		return host.until(cls, 5000);
	}
}
