/*
 * Tests the remote-management menu reached from the home tab, the admin transfer screen, and the
 * member list, all against the test server. Before each test OTHER joins the group of Flows.WATCH,
 * so the group has a carer besides the user; individual tests then change who is admin on the
 * server. TransferAdminActivity serves as the transfer picker and, when opened from the voice tab,
 * as a member list whose right button is hidden.
 */
package com.xy.aliguli.app.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.DeviceManagerActivity;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.activity.OldInfoActivity;
import com.xy.aliguli.app.activity.SetPhoneBookActivity;
import com.xy.aliguli.app.activity.SetSysDatetimeActivity;
import com.xy.aliguli.app.activity.SetSysVolActivity;
import com.xy.aliguli.app.activity.SosContactsActivity;
import com.xy.aliguli.app.activity.TransferAdminActivity;
import com.xy.aliguli.app.entity.SetAdminEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8, jobs 4 and 5: the remote-management menu, handing the admin role over, and the member list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest extends WithServer {

	@Before
	public void setUp() throws Exception {
		// Gives the watch's group a second member, so there is someone to hand the admin role to
		// and someone to list.
		server.device().join(DeviceFlows.OTHER, Flows.WATCH);
	}

	DeviceManagerActivity manager() {
		return DeviceFlows.fromHome(host, R.string.device_manager_title, DeviceManagerActivity.class);
	}

	/**
	 * Waits up to 10 seconds for the list to hold exactly count entries, since members load after
	 * the screen opens.
	 */
	static ListView untilListed(Host host, Activity screen, final int count) {
		final ListView list = (ListView) screen.findViewById(R.id.trans_list);
		host.until(new Host.Condition() {
			public boolean met() {
				return list.getAdapter().getCount() == count;
			}
		}, 10000);
		return list;
	}

	static String username(ListView list, int position) {
		return ((SetAdminEntity) list.getAdapter().getItem(position)).getUsername();
	}

	@Test
	public void theAdminReachesEachRemoteSetting() {
		DeviceManagerActivity manager = manager();
		// rows and screens are parallel arrays: tapping each row must open the screen at the same
		// index.
		int[] rows = { R.id.set_old_data, R.id.set_old_phone, R.id.set_old_sos, R.id.set_vol, R.id.set_datetime,
				R.id.set_admin };
		Class<?>[] screens = { OldInfoActivity.class, SetPhoneBookActivity.class, SosContactsActivity.class,
				SetSysVolActivity.class, SetSysDatetimeActivity.class, TransferAdminActivity.class };
		for (int i = 0; i < rows.length; i++) {
			manager.findViewById(rows[i]).performClick();
			// Waits for any other screen to reach the top and then compares its class, so a wrong
			// screen fails the assertion instead of timing out.
			host.until(new Host.Condition() {
				public boolean met() {
					return host.top() != manager;
				}
			}, 5000);
			assertEquals(screens[i], host.top().getClass());
			// Finishing the screen returns to the menu before the next row is tapped.
			host.top().finish();
			host.until(DeviceManagerActivity.class, 5000);
		}
		manager.findViewById(R.id.public_titlebar_image_left).performClick();
		host.until(MainActivity.class, 5000);
	}

	@Test
	public void aCarerWhoIsNotAdminIsToldSoAndCanLeave() {
		// With OTHER as admin on the server, the user is only a carer of this watch.
		server.device().group(Flows.WATCH).admin = DeviceFlows.OTHER;
		DeviceManagerActivity manager = manager();
		manager.findViewById(R.id.set_vol).performClick();
		host.untilToast(host.app.getString(R.string.no_admin));
		// Lets 100 ms pass after the toast so that any late navigation would show before the menu
		// is checked to still be on top.
		host.run(100);
		assertSame(manager, host.top());
		manager.findViewById(R.id.public_titlebar_image_left).performClick();
		host.until(MainActivity.class, 5000);
	}

	@Test
	public void theAdminHandsTheRoleToAnotherCarer() {
		manager();
		TransferAdminActivity transfer = Flows.open(host, R.id.set_admin, TransferAdminActivity.class);
		// the user and the watch itself are not offered
		ListView list = untilListed(host, transfer, 1);
		assertEquals(DeviceFlows.OTHER, username(list, 0));
		// Submitting with nothing selected only shows a toast.
		transfer.findViewById(R.id.public_titlebar_button_right).performClick();
		host.untilToast(host.app.getString(R.string.transfer_user_null));

		// Selects OTHER, then submits the transfer.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		transfer.findViewById(R.id.public_titlebar_button_right).performClick();
		host.untilToast(DeviceFlows.OTHER + " is now the admin.");
		// the transfer screen closes with 100 after a moment, and the menu with it
		host.until(MainActivity.class, 10000);
		assertEquals(100, shadowOf(transfer).getResultCode());
		assertEquals(DeviceFlows.OTHER, server.device().group(Flows.WATCH).admin);
		// The app's own copy of the watch's admin field now reads "0".
		assertEquals("0", ((BaseApplication) host.app).getOldInfo().getAdmin());
	}

	@Test
	public void theVoiceTabListsTheGroupsMembers() {
		Flows.login(host);
		// Opens the second tab; its voice fragment is found by tag.
		MainActivity main = Flows.openTab(host, 1);
		View voice = main.getSupportFragmentManager().findFragmentByTag("OralMessageFragment").getView();
		voice.findViewById(R.id.public_titlebar_button_right).performClick();
		voice.findViewById(R.id.group).performClick();
		TransferAdminActivity members = host.until(TransferAdminActivity.class, 5000);
		// Unlike the transfer picker, this list includes the watch as well as OTHER, and the title
		// shows the member count.
		ListView list = untilListed(host, members, 2);
		assertEquals(DeviceFlows.OTHER, username(list, 0));
		assertEquals(Flows.WATCH, username(list, 1));
		assertEquals("Members(2)", ((TextView) members.findViewById(R.id.public_titlebar_title)).getText().toString());
		assertEquals(View.GONE, members.findViewById(R.id.public_titlebar_button_right).getVisibility());
	}
}
