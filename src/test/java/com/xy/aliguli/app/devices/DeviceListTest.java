/*
 * Checks the device list: the user's two watches appear in the grid with their names and online
 * states, and tapping one makes it the app's current watch and updates the server. The server is
 * seeded so that the user belongs to both watches, with the first one current.
 */
package com.xy.aliguli.app.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.DeviceListActivity;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.entity.OldInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8, job 1: the list of the user's watches, their online states, and switching the current one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends WithServer {

	@Test
	public void tappingAWatchMakesItCurrent() {
		server.device().join(DeviceFlows.USER, DeviceFlows.WATCH2);
		// Fixes the server's current watch so the list starts from a known choice.
		server.account().get(DeviceFlows.USER).current = Flows.WATCH;
		DeviceListActivity list = DeviceFlows.fromSettings(host, R.id.rl_setting_device_list, DeviceListActivity.class);
		final GridView grid = (GridView) list.findViewById(R.id.gv_device_list);
		// the online states come from the IM link's getstate answers
		host.until(new Host.Condition() {
			public boolean met() {
				// Waits on both the count and the first watch's online state, because the states
				// arrive separately from the list itself.
				return grid.getCount() == 2 && ((OldInfoEntity) grid.getItemAtPosition(0)).isOnline();
			}
		}, 10000);
		OldInfoEntity second = (OldInfoEntity) grid.getItemAtPosition(1);
		assertEquals("Grandma", ((OldInfoEntity) grid.getItemAtPosition(0)).getNickname());
		assertEquals("Grandpa", second.getNickname());
		assertFalse(second.isOnline());

		// Builds the item view from the adapter because performItemClick needs a view to pass to
		// the listener.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		host.until(MainActivity.class, 5000);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(DeviceFlows.WATCH2, ((BaseApplication) host.app).getOldInfo().getImei());
		// The server's current watch is polled for up to 5 seconds rather than asserted at once,
		// since it may change only after the main screen appears.
		host.until(new Host.Condition() {
			public boolean met() {
				return DeviceFlows.WATCH2.equals(server.account().get(DeviceFlows.USER).current);
			}
		}, 5000);
	}
}
