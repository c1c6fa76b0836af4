/*
 * Logs in through Flows and drives MainActivity's three tab fragments, found by the tags in TAGS,
 * against the stub server. The helpers poll rather than assume timing: untilShown waits until
 * every given text appears under a view, and closes waits for a screen, finishes it, waits for the
 * main screen to return and hands back the intent that opened the screen. leaveApp fakes the
 * launcher on top so that the app behaves as if it were in the background. MainActivity.tabViews
 * and BaseApplication.userKey are static and outlive a single test, which is why tearDown clears
 * userKey.
 */
package com.xy.aliguli.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.account.AccountTest;
import com.xy.aliguli.app.activity.AboutAliguliActivity;
import com.xy.aliguli.app.activity.AddDeviceActivity;
import com.xy.aliguli.app.activity.DeviceListActivity;
import com.xy.aliguli.app.activity.DeviceManagerActivity;
import com.xy.aliguli.app.activity.ElectronicFenceActivity;
import com.xy.aliguli.app.activity.GoogleMapActivity;
import com.xy.aliguli.app.activity.GoogleMapForJSActivity;
import com.xy.aliguli.app.activity.HtmlActivity;
import com.xy.aliguli.app.activity.InviteFriendActivity;
import com.xy.aliguli.app.activity.LoginActivity;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.activity.ModifyPasswordActivity;
import com.xy.aliguli.app.activity.PersonInfoActivity;
import com.xy.aliguli.app.activity.RemindListActivity;
import com.xy.aliguli.app.activity.ShowFootprintsMapActivity;
import com.xy.aliguli.app.activity.ShowPositionMapActivity;
import com.xy.aliguli.app.activity.UserHelpActivity;
import com.xy.aliguli.app.db.MessageDao;
import com.xy.aliguli.app.entity.MessageEntity;
import com.xy.aliguli.app.entity.PositionInfo;
import com.xy.aliguli.app.settings.PhoneContacts;
import com.xy.aliguli.app.util.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import stubserver.StubServer;

/** Issue 6: the main screen's tabs, the home and the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends WithServer {

	/**
	 * The server keys accounts by the phone number prefixed with the 0086 country code.
	 */
	static final String USER = "0086" + Flows.PHONE;
	/**
	 * Ordered by tab index 0, 1, 2, the index used by tab, badge and title.
	 */
	static final String[] TAGS = { "HomeFragment", "OralMessageFragment", "SettingFragment" };

	@After
	@Override
	public void tearDown() throws Exception {
		super.tearDown();
		// userKey is static, so without this the logged-in key would carry into the next test run
		// in the same JVM.
		BaseApplication.userKey = null;
	}

	/** Opens the tab and returns its fragment's view. */
	View tab(MainActivity main, int index) {
		Flows.openTab(host, index);
		return main.getSupportFragmentManager().findFragmentByTag(TAGS[index]).getView();
	}

	void untilShown(final View root, final String... texts) {
		// Passes only when every text is present at once; with no texts it passes at the first
		// check.
		host.until(() -> {
			for (String text : texts) {
				if (!Host.texts(root).contains(text)) {
					return false;
				}
			}
			return true;
		}, 10000);
	}

	/** The home of the seeded watch, once the server's answers are on it. */
	View home(MainActivity main) {
		View home = tab(main, 0);
		// The nickname, battery and coordinates each come from a different server answer, so all
		// three show that loading finished.
		untilShown(home, "Grandma", "Battery: 80%", "Lat 39.90870, Lng 116.39750");
		return home;
	}

	/** Waits for the screen, closes it and returns the intent that opened it. */
	Intent closes(Class<? extends Activity> cls) {
		Activity screen = host.until(cls, 5000);
		screen.finish();
		host.until(MainActivity.class, 5000);
		// The screen's own intent lets callers check the extras it was started with.
		return screen.getIntent();
	}

	Notification notification(int id) {
		return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** The home screen (the launcher) is on top, as when the user left the app. */
	void leaveApp() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	TextView badge(MainActivity main) {
		return MainActivity.tabViews.get(TAGS[1]);
	}

	void pushVoice() {
		// Stores a small AMR-headed payload in the stub media store and pushes it as a voice
		// message into the watch's group.
		String url = server.media().store("http://api.voiceboard.example", "#!AMR\n".getBytes(), "audio/amr");
		server.im().pushVoice(Flows.WATCH, Flows.WATCH, url, 3);
	}

	@Test
	public void homeShowsTheWatchProfileGroupAndUploads() {
		// The contacts are seeded out of name order; the check below finds Anna first, so the list
		// is sorted.
		PhoneContacts.fill("Bob", "13900000002", "Anna", "13900000001");
		server.account().profile(USER).put("nickname", "Lily");
		MainActivity main = Flows.login(host);
		View home = home(main);
		untilShown(home, "Online", "Lily");
		assertEquals(1, ((GridView) home.findViewById(R.id.gv_device_list)).getAdapter().getCount());
		// One device in the group and 15 menu entries, the same 15 that the menu test taps at
		// positions 0 to 14.
		assertEquals(15, ((GridView) home.findViewById(R.id.gv_menu)).getAdapter().getCount());
		BaseApplication app = (BaseApplication) host.app;
		assertTrue(app.groupMembers.containsKey(USER) && app.groupMembers.containsKey(Flows.WATCH));
		// the contacts, sorted for the pickers, and uploaded once
		assertEquals("Anna", ((com.xy.aliguli.app.entity.SystemContactsEntity) app.systemContacts.get(0)).getContactsName());
		assertEquals(2, server.home.contacts(USER).size());
		// The stored contact count, 2, matches what the server received.
		assertEquals(2, SharedPrefs.getInstance(host.app).getInt(USER + "_contact"));
		// the phone's own place, from the location service
		BDLocation location = new BDLocation();
		location.setProvince("Beijing");
		location.setCity("Beijing City");
		// A location broadcast carrying a BDLocation; the city and province must then reach the
		// server's device record for the user.
		host.app.sendBroadcast(new Intent("com.aliguli.ACTION_LOCATION").putExtra("location", location));
		host.until(() -> "Beijing City".equals(server.account().get(USER).device.get("city")), 5000);
		assertEquals("Beijing", server.account().get(USER).device.get("province"));
	}

	@Test
	public void settingsSoundSwitchAndNewVersion() {
		// The stub's update record reports version 2.0, which the home treats as a new version.
		server.data().getJSONObject("update").put("version", "2.0");
		MainActivity main = Flows.login(host);
		View settings = main.getSupportFragmentManager().findFragmentByTag(TAGS[2]).getView();
		settings.findViewById(R.id.rl_setting_sound).performClick();
		assertFalse(((CheckBox) settings.findViewById(R.id.cb_sound)).isChecked());
		// The checkbox flips at once, but the stored "sound" preference is polled because its
		// write can lag.
		host.until(() -> !SharedPrefs.getInstance(host.app).getBoolean("sound", true), 5000);
		// the home learns of version 2.0: a dot on the settings tab, then on the About row and screen
		final View dot = ((View) MainActivity.tabViews.get(TAGS[2]).getParent()).findViewById(R.id.new_version);
		home(main);
		host.until(() -> dot.getVisibility() == View.VISIBLE, 5000);
		settings = tab(main, 2);
		// Opening the settings tab hides the dot on the tab while the About row's own dot stays
		// visible.
		assertEquals(View.INVISIBLE, dot.getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.new_version).getVisibility());
		settings.findViewById(R.id.rl_setting_about).performClick();
		AboutAliguliActivity about = host.until(AboutAliguliActivity.class, 5000);
		assertEquals(View.VISIBLE, about.findViewById(R.id.new_version).getVisibility());
	}

	@Test
	public void voiceBadgeNotificationPushTokenAndNoNetwork() throws Exception {
		// The push SDK's result broadcast arrives before login, and its token must still reach the
		// server as devicetoken afterwards.
		host.app.sendBroadcast(new Intent("com.ixintui.action.RESULT").putExtra("com.ixintui.ADDITION", "push-token-1"));
		MainActivity main = Flows.login(host);
		host.until(() -> "push-token-1".equals(server.account().get(USER).device.get("devicetoken")), 5000);
		// The push is only sent once the user's IM connection is online, so the message can be
		// delivered.
		host.until(() -> server.im().isOnline(USER), 10000);
		leaveApp();
		pushVoice();
		final TextView badge = badge(main);
		// The unread badge must become visible with a count of 1.
		host.until(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()), 10000);
		// the notification opens the voice tab
		Notification posted = notification(R.string.app_name);
		assertNotNull(posted);
		// The notification's intent carries the "oral" extra; sending it must bring the main
		// screen to the front on tab 1 and clear the badge.
		assertEquals("oral", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("oral"));
		posted.contentIntent.send();
		host.run(100);
		assertEquals(main, host.top());
		assertEquals(1, main.tabHost.getCurrentTab());
		assertEquals(View.INVISIBLE, badge.getVisibility());
		// the network goes away
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		// The mobile network is marked disconnected first, so the connectivity broadcast that
		// follows reports no network.
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.run(50);
		assertTrue(ShadowToast.showedCustomToast(host.app.getString(R.string.network_error), R.id.tv_contant));
	}

	@Test
	public void eachMenuEntryAndSettingsRowOpensItsScreen() {
		MainActivity main = Flows.login(host);
		// Parallel arrays: row i must open screen i.
		int[] rows = { R.id.rl_setting_person, R.id.rl_setting_password, R.id.rl_setting_add_device,
				R.id.rl_setting_device_list, R.id.rl_setting_invite, R.id.rl_setting_help, R.id.rl_setting_about };
		Class<?>[] screens = { PersonInfoActivity.class, ModifyPasswordActivity.class, AddDeviceActivity.class,
				DeviceListActivity.class, InviteFriendActivity.class, UserHelpActivity.class, AboutAliguliActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.getSupportFragmentManager().findFragmentByTag(TAGS[2]).getView().findViewById(rows[i]).performClick();
			// asSubclass throws ClassCastException straight away if an entry is not an Activity.
			closes(screens[i].asSubclass(Activity.class));
		}
		Class<?>[] entries = { ShowPositionMapActivity.class, ShowFootprintsMapActivity.class, ElectronicFenceActivity.class,
				RemindListActivity.class, DeviceManagerActivity.class, DeviceListActivity.class, AddDeviceActivity.class,
				InviteFriendActivity.class };
		// Menu entries 8 to 12 open HtmlActivity, told apart by the "type" extra.
		String[] pages = { "car", "medical", "dingdang", "58", "fun" };
		home(main);
		// i runs from 0 to 12: entries 0 to 7 are native screens and 8 to 12 are pages; 13 and 14
		// are tapped after the loop.
		for (int i = 0; i < entries.length + pages.length; i++) {
			Flows.tapMenu(host, i);
			if (i < entries.length) {
				Intent intent = closes(entries[i].asSubclass(Activity.class));
				if (i == 0) {
					// Entry 0 receives the watch's position, whose x is the latitude 39.9087.
					assertEquals(39.9087, ((PositionInfo) intent.getSerializableExtra("positionInfo")).getX(), 1e-9);
				}
			} else {
				assertEquals(pages[i - entries.length], closes(HtmlActivity.class).getStringExtra("type"));
			}
		}
		Flows.tapMenu(host, 13);
		closes(GoogleMapActivity.class);
		Flows.tapMenu(host, 14);
		closes(GoogleMapForJSActivity.class);
	}

	@Test
	public void homeErrorPagesShowFailures() {
		String page = StubServer.ERROR_PAGE;
		// The error page comes back with status 200, so the failure has to be recognised from the
		// body.
		server.replace("/user/userinfo.php", 200, page);
		server.replace("/user/home.php", 200, page);
		MainActivity main = Flows.login(host);
		tab(main, 0);
		host.untilToast(host.app.getString(R.string.load_failure));

		server.restore("/user/userinfo.php");
		server.restore("/user/home.php");
		// With the profile and home restored, only the group call fails, and leaving for tab 2 and
		// returning to the home reloads it.
		server.replace("/user/admingroup.php", 200, page);
		tab(main, 2);
		home(main);
		host.untilToast(host.app.getString(R.string.add_failure));
	}

	TextView title(int index) {
		// The title TextView sits in the same indicator parent as the tab's view.
		return (TextView) ((View) MainActivity.tabViews.get(TAGS[index]).getParent()).findViewById(R.id.textview);
	}

	@Test
	public void tabTitlesFollowTheTabAfterLoggingOutAndInAgain() {
		Flows.login(host);
		Flows.openTab(host, 2);
		AboutAliguliActivity about = Flows.open(host, R.id.rl_setting_about, AboutAliguliActivity.class);
		about.findViewById(R.id.rl_setting_logout).performClick();
		// The first option of the yes/no menu confirms the logout.
		AccountTest.choose(about.getResources().getStringArray(R.array.yes_o_no_menu)[0]);
		LoginActivity login = host.until(LoginActivity.class, 5000);
		Flows.type(login, R.id.et_username, Flows.PHONE);
		Flows.type(login, R.id.et_password, Flows.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		host.until(MainActivity.class, 15000);
		Flows.openTab(host, 1);
		int pressed = host.app.getResources().getColor(R.color.tab_text_pressed_color);
		assertEquals(pressed, title(1).getCurrentTextColor());
		// After logging in again, only the selected tab 1 uses the pressed colour.
		assertFalse(pressed == title(2).getCurrentTextColor());
	}

	@Test
	public void deviceManagerEntryIsDimmedUnlessAdmin() {
		MainActivity main = Flows.login(host);
		final View home = home(main);
		// The icon is checked only after the group members have loaded; at full alpha 1 the user
		// is the admin.
		host.until(() -> ((BaseApplication) host.app).groupMembers.containsKey(USER), 5000);
		assertEquals(1f, managerIcon(home).getAlpha(), 0f);
		server.account().add("008613900000009", "123456");
		server.device().join("008613900000009", Flows.WATCH);
		// A second account joins the watch's group and is made its admin, so the test user no
		// longer is.
		server.device().group(Flows.WATCH).admin = "008613900000009";
		tab(main, 2);
		final View again = tab(main, 0);
		// Reopening the home reloads the group, and the entry dims to alpha 0.5.
		host.until(() -> managerIcon(again).getAlpha() == 0.5f, 5000);
	}

	static ImageView managerIcon(View home) {
		GridView menu = (GridView) home.findViewById(R.id.gv_menu);
		// Position 4 is the device manager entry, and a null convertView makes the adapter build a
		// fresh item view.
		return (ImageView) menu.getAdapter().getView(4, null, menu).findViewById(R.id.img);
	}

	@Test
	public void voiceBadgeCountsTheUnreadMessagesInTheStore() {
		MainActivity main = Flows.login(host);
		host.until(() -> server.im().isOnline(USER), 10000);
		for (int i = 0; i < 2; i++) {
			MessageEntity message = new MessageEntity();
			message.setMsgId("stored-" + i);
			message.setGroupId(Flows.WATCH);
			// Two stored messages with notification 1 count as unread, so the first push takes the
			// badge to 3 and the second to 4.
			message.setNotification(1);
			MessageDao.getInstance(host.app).saveMessage(message);
		}
		final TextView badge = badge(main);
		pushVoice();
		host.until(() -> "3".equals(badge.getText().toString()), 10000);
		assertEquals(View.VISIBLE, badge.getVisibility());
		pushVoice();
		host.until(() -> "4".equals(badge.getText().toString()), 10000);
	}

	@Test
	public void lowBatteryIsNotifiedOnceADay() {
		server.device().watch(Flows.WATCH).put("battery", "20%");
		MainActivity main = Flows.login(host);
		leaveApp();
		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		untilShown(tab(main, 0), "Battery: 20%");
		assertNotNull(notification(R.string.hello_world));
		// The day of the notice is stored per watch, and a notice is only posted on a different
		// day.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				SharedPrefs.getInstance(host.app).getString(Flows.WATCH + "_battery"));
		// Cleared so that a second notice would show up.
		manager.cancelAll();
		tab(main, 2);
		untilShown(tab(main, 0), "Battery: 20%");
		assertNull(notification(R.string.hello_world));
		// a new day
		SharedPrefs.getInstance(host.app).putString(Flows.WATCH + "_battery", "2000-01-01");
		tab(main, 2);
		untilShown(tab(main, 0), "Battery: 20%");
		assertNotNull(notification(R.string.hello_world));
	}
}
