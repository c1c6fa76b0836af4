/*
 * Drives the add-watch screens end to end against the test server from WithServer. Each test logs
 * in, taps the settings row to reach the add-device screen, and then opens either the carer form
 * or the admin form. Results are checked on screen (toasts, the next activity, result codes), in
 * the server's group records, and in the app's current watch. The admin path also goes through the
 * country-code picker and checks the text message sent to the watch's number.
 */
package com.xy.aliguli.app.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.AddAdminActivity;
import com.xy.aliguli.app.activity.AddCareforActivity;
import com.xy.aliguli.app.activity.AddDeviceActivity;
import com.xy.aliguli.app.activity.CountryCodeActivity;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.activity.OldInfoActivity;
import com.xy.aliguli.app.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/** Issue 8, job 2: adding a watch from the settings tab, as a carer (code or watch password) or as its admin. */
@RunWith(RobolectricTestRunner.class)
public class AddWatchTest extends WithServer {

	/** A watch known by its phone number, as the admin screen sends it (country code first). */
	static final String NUMBER = "008613900000001";

	@Before
	public void setUp() throws Exception {
		// Called before every test; the admin test later reads the last text sent through
		// SmsManager's shadow.
		Host.smsService();
	}

	/**
	 * Both helpers log in and navigate again, so every test starts from a freshly logged-in app.
	 */
	AddCareforActivity carer() {
		DeviceFlows.fromSettings(host, R.id.rl_setting_add_device, AddDeviceActivity.class);
		return Flows.open(host, R.id.add_carefor, AddCareforActivity.class);
	}

	AddAdminActivity admin() {
		DeviceFlows.fromSettings(host, R.id.rl_setting_add_device, AddDeviceActivity.class);
		return Flows.open(host, R.id.add_admin, AddAdminActivity.class);
	}

	/**
	 * Fills the watch and code fields of whatever screen is on top, then submits with the title
	 * bar's right button.
	 */
	void complete(String watch, String code) {
		Flows.type(host.top(), R.id.et_input_old_imei, watch);
		Flows.type(host.top(), R.id.et_invitationcode, code);
		host.top().findViewById(R.id.public_titlebar_button_right).performClick();
	}

	/**
	 * The IMEI of the watch the app now treats as current.
	 */
	String current() {
		return ((BaseApplication) host.app).getOldInfo().getImei();
	}

	@Test
	public void carerJoinsWithTheAdminsInvitationCode() {
		// WATCH2 starts in nobody's group, so OTHER joins it first; the invitation code is then
		// issued by the server for that watch.
		server.device().join(DeviceFlows.OTHER, DeviceFlows.WATCH2);
		String code = server.device().invite(DeviceFlows.WATCH2);
		AddCareforActivity carer = carer();
		// A wrong code is refused with a toast and the carer screen stays on top, so the same form
		// can be submitted again.
		complete(DeviceFlows.WATCH2, "abcd");
		host.untilToast("Wrong verification code.");
		assertSame(carer, host.top());

		// With the server's code the user becomes a member, the main screen opens and WATCH2
		// becomes current.
		complete(DeviceFlows.WATCH2, code);
		host.until(MainActivity.class, 10000);
		host.untilToast("You now watch Grandpa.");
		assertEquals(101, shadowOf(carer).getResultCode());
		assertTrue(server.device().isMember(DeviceFlows.USER, DeviceFlows.WATCH2));
		assertEquals(DeviceFlows.WATCH2, current());
	}

	@Test
	public void theWatchPasswordOfAWatchAlreadyWatchedOpensItsProfile() {
		AddCareforActivity carer = carer();
		// 161: already in the group
		complete(Flows.WATCH, "123456");
		// Success opens the watch's profile flagged no_back instead of the main screen, and the
		// watch is saved in SharedPrefs under the user's key.
		OldInfoActivity info = host.until(OldInfoActivity.class, 10000);
		host.untilToast(host.app.getString(R.string.add_success));
		assertTrue(info.getIntent().getBooleanExtra("no_back", false));
		assertEquals(101, shadowOf(carer).getResultCode());
		assertEquals(Flows.WATCH, SharedPrefs.getInstance(host.app).getString(DeviceFlows.USER + "_oldinfo_imei"));
	}

	@Test
	public void adminAddsAWatchByItsNumberAndTextsIt() {
		AddAdminActivity admin = admin();
		// The country code is picked first: the search narrows the list to one entry, and tapping
		// it returns to the admin form with that code shown.
		CountryCodeActivity countries = Flows.open(host, R.id.tv_country_code, CountryCodeActivity.class);
		Flows.type(countries, R.id.et_search_input, "Ital");
		final ListView list = (ListView) countries.findViewById(R.id.lv_country_code_list);
		host.until(new Host.Condition() {
			public boolean met() {
				return list.getAdapter().getCount() == 1;
			}
		}, 5000);
		list.performItemClick(null, 0, 0);
		host.until(AddAdminActivity.class, 5000);
		assertEquals("+39", ((TextView) admin.findViewById(R.id.tv_country_code)).getText().toString());

		// Only the national number is typed; the stored form puts the chosen code's digits after a
		// 00 prefix, and that full form is the server's group key, the current watch and the
		// text's destination.
		Flows.type(admin, R.id.et_imei, "13900000001");
		admin.findViewById(R.id.public_titlebar_button_right).performClick();
		OldInfoActivity info = host.until(OldInfoActivity.class, 10000);
		assertTrue(info.getIntent().getBooleanExtra("no_back", false));
		assertEquals(101, shadowOf(admin).getResultCode());
		assertEquals(DeviceFlows.USER, server.device().group("003913900000001").admin);
		assertEquals("003913900000001", current());
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("003913900000001", sms.getDestinationAddress());
		assertEquals(host.app.getString(R.string.carefor_tips3), sms.getText());
	}

	@Test
	public void aWatchWithAnAdminAsksForTheVerificationCode() {
		// A watch whose group already has an admin cannot be added directly: the form swaps the
		// mobile field for a verification-code field.
		server.device().join(DeviceFlows.OTHER, NUMBER);
		String code = server.device().invite(NUMBER);
		AddAdminActivity admin = admin();
		Flows.type(admin, R.id.et_imei, "13900000001");
		admin.findViewById(R.id.public_titlebar_button_right).performClick();
		final View verification = admin.findViewById(R.id.verification_layout);
		host.until(new Host.Condition() {
			public boolean met() {
				return verification.getVisibility() == View.VISIBLE;
			}
		}, 10000);
		assertEquals(View.GONE, admin.findViewById(R.id.mobile_layout).getVisibility());

		// Submitting again with the server's code adds the user as a member and opens the main
		// screen.
		Flows.type(admin, R.id.et_invitationcode, code);
		admin.findViewById(R.id.public_titlebar_button_right).performClick();
		host.until(MainActivity.class, 10000);
		assertTrue(server.device().isMember(DeviceFlows.USER, NUMBER));
		assertEquals(NUMBER, current());
	}
}
