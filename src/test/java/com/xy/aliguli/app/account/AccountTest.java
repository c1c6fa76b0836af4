/*
 * Tests the account flows against the stub server. They cover login checks and the IM link coming
 * online, registration, country codes, finding and changing a password, logging out, and being
 * logged out by a second login. Tests type through Flows, tap views by id and step the host until
 * an activity, toast or server state shows. Endpoints are swapped for an error page to reach the
 * failure toasts. choose and click, which AboutTest also uses, find a view by its exact text.
 */
package com.xy.aliguli.app.account;

import static com.xy.aliguli.app.Flows.type;
import static com.xy.aliguli.app.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.AboutAliguliActivity;
import com.xy.aliguli.app.activity.CountryCodeActivity;
import com.xy.aliguli.app.activity.FindPasswordActivity;
import com.xy.aliguli.app.activity.LoginActivity;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.activity.ModifyPasswordActivity;
import com.xy.aliguli.app.activity.RegisterActivity;
import com.xy.aliguli.app.entity.CounryEntity;
import com.xy.aliguli.app.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.Socket;

import stubserver.StubServer;

/** Issue 5: log in, register, country code, find password, change password, log out, forced logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithServer {

	/**
	 * The account id the server and IM link use, "0086" followed by the phone number.
	 */
	static final String USER = "0086" + Flows.PHONE;

	/** Taps the entry with this text in the dialog on top (the app's yes/no sheet). */
	public static void choose(String text) {
		// The latest dialog must exist; if no view in it has the text, nothing is clicked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		click(dialog.getWindow().getDecorView(), text);
	}

	static boolean click(View view, String text) {
		// A matching TextView returns its performClick result, so one without a click listener
		// returns false and the search goes on to later views.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (click(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void logsInToTheMainScreenOverTheImLink() {
		MainActivity main = Flows.login(host);
		assertNotNull(main);
		host.until(new Host.Condition() {
			public boolean met() {
				return server.im().isOnline(USER);
			}
		}, 10000);
		// The user id the app keeps after login must equal the one the server holds for the
		// account.
		assertEquals(server.account().get(USER).userid, ((com.xy.aliguli.app.BaseApplication) main.getApplication()).getPersonInfo().getUserId());
	}

	@Test
	public void loginChecksNumberAndPasswordAndShowsTheServersAnswer() {
		LoginActivity login = Flows.openLogin(host);
		type(login, R.id.et_username, "");
		type(login, R.id.et_password, "");
		login.findViewById(R.id.btn_login).performClick();
		// Checked without stepping: the empty fields are rejected before any request.
		assertEquals(login.getString(R.string.number_null), toast());

		type(login, R.id.et_username, Flows.PHONE);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.password_null), toast());

		type(login, R.id.et_password, "wrong1");
		login.findViewById(R.id.btn_login).performClick();
		// The server's refusal text is shown, and the app stays on the login screen.
		host.untilToast("Wrong password.");
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void anErrorPageShowsAFailureOnTheAccountScreens() {
		RegisterActivity register = Flows.openRegister(host);
		type(register, R.id.et_username, "13900000001");
		type(register, R.id.et_password, "abc123");
		server.replace("/user/register.php", 200, StubServer.ERROR_PAGE);
		register.findViewById(R.id.btn_register).performClick();
		host.untilToast(register.getString(R.string.reg_failure));
		register.findViewById(R.id.public_titlebar_image_left).performClick();

		LoginActivity login = host.until(LoginActivity.class, 5000);
		type(login, R.id.et_username, Flows.PHONE);
		type(login, R.id.et_password, Flows.PASSWORD);
		server.replace("/user/login.php", 200, StubServer.ERROR_PAGE);
		login.findViewById(R.id.btn_login).performClick();
		host.untilToast(login.getString(R.string.login_failure));
		// The progress dialog must be closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		server.restore("/user/login.php");
		// Login itself is back, but a failing gklist.php answer must still fail the login.
		server.replace("/api/gklist.php", 200, StubServer.ERROR_PAGE);
		// Cleared because the same failure text was just shown.
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		host.untilToast(login.getString(R.string.login_failure));
		assertTrue(host.top() instanceof LoginActivity);

		server.restore("/api/gklist.php");
		login.findViewById(R.id.btn_login).performClick();
		host.until(MainActivity.class, 15000);
		Flows.openTab(host, 2);
		ModifyPasswordActivity modify = Flows.open(host, R.id.rl_setting_password, ModifyPasswordActivity.class);
		type(modify, R.id.et_old_password, Flows.PASSWORD);
		type(modify, R.id.et_new_password, "new_pass1");
		type(modify, R.id.et_confirm_password, "new_pass1");
		server.replace("/user/modifpass.php", 200, StubServer.ERROR_PAGE);
		modify.findViewById(R.id.public_titlebar_button_right).performClick();
		host.untilToast(modify.getString(R.string.request_failure));
		assertTrue(host.top() instanceof ModifyPasswordActivity);
	}

	@Test
	public void registersANumberAndLogsInWithIt() {
		RegisterActivity register = Flows.openRegister(host);
		type(register, R.id.et_username, "13900000001");
		type(register, R.id.et_password, "abc123");
		register.findViewById(R.id.btn_register).performClick();
		LoginActivity login = host.until(LoginActivity.class, 10000);
		// The server stored the new password, and the login screen comes back with the number
		// filled in; login is then tapped without typing.
		assertEquals("abc123", server.account().get("008613900000001").pass);
		assertEquals("13900000001", ((EditText) login.findViewById(R.id.et_username)).getText().toString());

		login.findViewById(R.id.btn_login).performClick();
		host.until(MainActivity.class, 15000);
	}

	@Test
	public void registerChecksTheNumberAndShowsTheServersRefusal() {
		RegisterActivity register = Flows.openRegister(host);
		register.findViewById(R.id.btn_register).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// An empty number is refused with an AlertDialog rather than a toast; its positive button
		// plus one step must close it.
		assertEquals(register.getString(R.string.number_null),
				((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.step();
		assertFalse(alert.isShowing());

		type(register, R.id.et_username, Flows.PHONE);
		type(register, R.id.et_password, "abc123");
		register.findViewById(R.id.btn_register).performClick();
		host.untilToast("This phone number is already registered.");
		assertTrue(host.top() instanceof RegisterActivity);
	}

	@Test
	public void picksACountryCodeBySearchAndBySideBar() {
		LoginActivity login = Flows.openLogin(host);
		CountryCodeActivity countries = Flows.open(host, R.id.tv_country_code, CountryCodeActivity.class);
		final ListView list = (ListView) countries.findViewById(R.id.lv_country_code_list);

		View bar = countries.findViewById(R.id.right_letter_bar);
		float y = bar.getHeight() * ('I' - 'A' + 0.5f) / 27;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		host.run(100);
		// The list jumps to the first entry under I.
		assertEquals("I", ((CounryEntity) list.getItemAtPosition(list.getSelectedItemPosition())).getLetter());

		type(countries, R.id.et_search_input, "Ital");
		host.until(new Host.Condition() {
			public boolean met() {
				// The search narrows the list to a single country, which is tapped at position 0.
				return list.getAdapter().getCount() == 1;
			}
		}, 5000);
		list.performItemClick(null, 0, 0);
		host.until(LoginActivity.class, 5000);
		// Back on the login screen, the chosen code shows as +39.
		assertEquals("+39", ((TextView) login.findViewById(R.id.tv_country_code)).getText().toString());
	}

	@Test
	public void asksTheServerToSendANewPassword() {
		Flows.openLogin(host);
		FindPasswordActivity find = Flows.open(host, R.id.tv_find_password, FindPasswordActivity.class);
		type(find, R.id.et_username, Flows.PHONE);
		find.findViewById(R.id.btn_find_password).performClick();
		host.untilToast(find.getString(R.string.find_password_success));
		assertTrue(server.account().passwordRequests().contains(USER));
	}

	@Test
	public void findPasswordShowsAFailureForAnEmptyAnswer() {
		Flows.openLogin(host);
		FindPasswordActivity find = Flows.open(host, R.id.tv_find_password, FindPasswordActivity.class);
		type(find, R.id.et_username, Flows.PHONE);
		// A 200 answer with an empty body must count as a failure.
		server.replace("/user/findpasswd.php", 200, "");
		find.findViewById(R.id.btn_find_password).performClick();
		host.untilToast(find.getString(R.string.request_failure));
	}

	@Test
	public void theServerLogsTheAccountOutWhenItLogsInOnAnotherPhone() throws Exception {
		Flows.login(host);
		host.until(new Host.Condition() {
			public boolean met() {
				return server.im().isOnline(USER);
			}
		}, 10000);
		// A second client connects to the local server on port 9988 and sends a login line for the
		// same user. The app must then return to the login screen with isLogout set and the
		// login_elsewhere toast.
		Socket other = new Socket("127.0.0.1", 9988);
		try {
			OutputStream out = other.getOutputStream();
			out.write(("login$1$" + USER + "$USERTYPE=0$PHONETYPE=other$$\n").getBytes("UTF-8"));
			out.flush();
			LoginActivity login = host.until(LoginActivity.class, 10000);
			assertTrue(login.getIntent().getBooleanExtra("isLogout", false));
			assertEquals(login.getString(R.string.login_elsewhere), toast());
		} finally {
			other.close();
		}
	}

	ModifyPasswordActivity openModifyPassword() {
		Flows.login(host);
		Flows.openTab(host, 2);
		return Flows.open(host, R.id.rl_setting_password, ModifyPasswordActivity.class);
	}

	@Test
	public void changesThePasswordFromTheSettingsTab() {
		ModifyPasswordActivity modify = openModifyPassword();
		// The screen shows the phone number without the "0086" prefix.
		assertEquals(Flows.PHONE, ((TextView) modify.findViewById(R.id.tv_username)).getText().toString());
		type(modify, R.id.et_old_password, Flows.PASSWORD);
		type(modify, R.id.et_new_password, "new_pass1");
		type(modify, R.id.et_confirm_password, "new_pass1");
		modify.findViewById(R.id.public_titlebar_button_right).performClick();
		host.untilToast(modify.getString(R.string.alert_edit_success));
		assertEquals("new_pass1", server.account().get(USER).pass);
		// After success the app goes back to the main screen.
		host.until(MainActivity.class, 5000);
	}

	@Test
	public void changePasswordChecksTheNewPasswordsAndShowsTheServersRefusal() {
		ModifyPasswordActivity modify = openModifyPassword();
		type(modify, R.id.et_old_password, Flows.PASSWORD);
		type(modify, R.id.et_new_password, "new_pass1");
		type(modify, R.id.et_confirm_password, "new_pass2");
		modify.findViewById(R.id.public_titlebar_button_right).performClick();
		// Mismatched new passwords are rejected before any request.
		assertEquals(modify.getString(R.string.password_not_match), toast());

		type(modify, R.id.et_old_password, "not_mine");
		type(modify, R.id.et_confirm_password, "new_pass1");
		modify.findViewById(R.id.public_titlebar_button_right).performClick();
		host.untilToast("The old password is wrong.");
		// The refused change leaves the server's password as it was.
		assertEquals(Flows.PASSWORD, server.account().get(USER).pass);
		assertTrue(host.top() instanceof ModifyPasswordActivity);
	}

	@Test
	public void logsOutFromAboutBackToTheLoginScreen() {
		Flows.login(host);
		host.until(new Host.Condition() {
			public boolean met() {
				return server.im().isOnline(USER);
			}
		}, 10000);
		Flows.openTab(host, 2);
		AboutAliguliActivity about = Flows.open(host, R.id.rl_setting_about, AboutAliguliActivity.class);
		about.findViewById(R.id.rl_setting_logout).performClick();
		// The first entry of yes_o_no_menu confirms the logout.
		choose(about.getResources().getStringArray(R.array.yes_o_no_menu)[0]);
		host.until(LoginActivity.class, 5000);
		host.until(new Host.Condition() {
			public boolean met() {
				return !server.im().isOnline(USER);
			}
		}, 10000);
		boolean sent = false;
		for (String message : server.im().received()) {
			// The server must have received a logout line for this user among its IM messages.
			sent |= message.startsWith("logout$") && message.endsWith("$" + USER + "$$");
		}
		assertTrue(sent);
		// Logging out clears the remembered account.
		assertEquals("", SharedPrefs.getInstance(host.app).getStringWithDefault("remember_account", ""));
	}
}
