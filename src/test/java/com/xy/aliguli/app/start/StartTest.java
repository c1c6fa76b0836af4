/*
 * Launches the app through its guide or main screen against the stub server and checks where
 * startup leads. It covers the guide pages on a first run, an automatic login over HTTP and the IM
 * link when an account is remembered, and the login screen when the server list or the login reply
 * is unusable. It also checks that the periodic check restarts the IM service and that the destroy
 * command stops it. Accounts are seeded by writing SharedPrefs keys directly before launch, so
 * those values must match the format the app reads.
 */
package com.xy.aliguli.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.GuideActivity;
import com.xy.aliguli.app.activity.LoginActivity;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.net.ImServiceCommands;
import com.xy.aliguli.app.service.IMPushService;
import com.xy.aliguli.app.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

/**
 * Starting the app from its launcher: the guide on the first run, the remembered account's own login later.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithServer {

	@Test
	public void firstRunShowsTheGuideThenLogin() {
		GuideActivity guide = (GuideActivity) host.launch(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		View enter = guide.findViewById(R.id.enter);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// Four pages; the enter button shows on the last one, index 3.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		host.run(100);
		assertEquals(View.VISIBLE, enter.getVisibility());
		// Read with true as the default, so a missing key fails this just as a true one does.
		assertFalse(SharedPrefs.getInstance(host.app).getBoolean("is_frist", true));

		enter.performClick();
		host.until(new Host.Condition() {
			public boolean met() {
				// the login screen, with the register screen it opens over itself the first time
				return host.stack.size() > 0 && host.stack.get(0).get() instanceof LoginActivity;
			}
		}, 5000);
		// The guide finished itself on the way to login.
		assertTrue(guide.isFinishing());
	}

	@Test
	public void rememberedAccountLogsInByItselfOverHttpAndIm() {
		SharedPrefs prefs = SharedPrefs.getInstance(host.app);
		prefs.putBoolean("is_frist", false);
		// Comma-separated fields with the country code last; the IM user name is that code
		// followed by the phone.
		prefs.putString("remember_account", "udid," + Flows.PHONE + "," + Flows.PASSWORD + ",x,0086");

		host.launch(GuideActivity.class);
		host.until(MainActivity.class, 15000);
		// The automatic login also started the IM service.
		assertTrue(host.service(IMPushService.class) != null);
		host.until(new Host.Condition() {
			public boolean met() {
				return server.im().isOnline("0086" + Flows.PHONE);
			}
		}, 15000);
		// The watch's IMEI is stored under a key built from the IM user name.
		assertEquals(Flows.WATCH, host.app.getSharedPreferences("aliguli", 0)
				.getString("0086" + Flows.PHONE + "_oldinfo_imei", ""));
	}

	/** A saved account, as the last login with "remember" left it. */
	void rememberAccount() {
		SharedPrefs prefs = SharedPrefs.getInstance(host.app);
		prefs.putBoolean("is_frist", false);
		prefs.putBoolean("is_reg", false);
		prefs.putString("remember_account", "udid," + Flows.PHONE + "," + Flows.PASSWORD + ",x,0086");
	}

	@Test
	public void theGuideGoesToLoginWhenTheServerListNamesNoImServer() {
		rememberAccount();
		// A server list of status 0 and nothing else.
		server.replace("/api/gklist.php", 200, "{\"status\":0}");
		host.launch(GuideActivity.class);
		host.until(LoginActivity.class, 15000);
		// Only the login screen is left; the guide did not stay beneath it.
		assertEquals(1, host.stack.size());
	}

	/** The voice notification tapped after the app's process ended: the main screen logs in by itself. */
	void tapNotificationAfterTheAppEnded() {
		rememberAccount();
		// Starts MainActivity directly with the oral extra, with no login run before it.
		host.start(new Intent(host.app, MainActivity.class).putExtra("oral", "oral"));
	}

	@Test
	public void theMainScreensOwnLoginGoesToLoginOnAnErrorPage() {
		// A 200 status with an error page for a body, so only the body tells the app it failed.
		server.replace("/user/login.php", 200, StubServer.ERROR_PAGE);
		tapNotificationAfterTheAppEnded();
		host.until(LoginActivity.class, 15000);
	}

	@Test
	public void theMainScreensServerListGoesToLoginOnAnErrorPage() {
		server.replace("/api/gklist.php", 200, StubServer.ERROR_PAGE);
		tapNotificationAfterTheAppEnded();
		host.until(LoginActivity.class, 15000);
	}

	@Test
	public void theServiceCheckStartsTheImServiceAgainAndItLogsIn() {
		Flows.login(host);
		host.until(() -> server.im().isOnline("0086" + Flows.PHONE), 15000);
		// The session must drop on the server before the alarm fires; otherwise the last wait
		// could pass on the old session.
		host.kill(IMPushService.class);
		host.until(() -> !server.im().isOnline("0086" + Flows.PHONE), 5000);

		// the check the application schedules every 30 s
		ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm check = alarms.peekNextScheduledAlarm();
		// The check repeats every 30000 ms.
		assertEquals(30 * 1000, check.interval);
		// Fired by hand instead of waiting the 30 s.
		alarms.fireAlarm(check);
		host.until(() -> host.service(IMPushService.class) != null && server.im().isOnline("0086" + Flows.PHONE), 15000);
	}

	@Test
	public void theImServiceRunsInTheForegroundAndTheDestroyCommandStopsIt() {
		Flows.login(host);
		host.until(() -> server.im().isOnline("0086" + Flows.PHONE), 15000);
		// Android keeps a service in the foreground only under a non-zero notification id
		assertTrue(shadowOf(host.service(IMPushService.class)).getLastForegroundNotificationId() != 0);

		// The destroy request reaches the running service as a start command carrying the action
		// extra.
		host.app.startService(new Intent(host.app, IMPushService.class)
				.putExtra(ImServiceCommands.SERVICE_ACTION, ImServiceCommands.ACTION_DESTROY));
		host.until(() -> !server.im().isOnline("0086" + Flows.PHONE), 5000);
		// Gives the service time to finish stopping after its session drops.
		host.run(300);
		assertNull(host.service(IMPushService.class));
		// nor does the service check start it again
		ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
		// The next scheduled alarm is taken to be the service check.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		host.run(300);
		assertNull(host.service(IMPushService.class));
	}
}
