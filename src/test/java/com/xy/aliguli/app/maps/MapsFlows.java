/*
 * Drives the app from login to a screen opened from the home tab's menu, and reads the position
 * log and the map of the screens it reaches. openFromHome logs in, shows the home tab and waits
 * for the address line before tap asks for an entry, so menu taps only start once the home screen
 * has its data. The log helpers all shift by one row, because the pull-to-refresh list puts a
 * header at adapter position 0.
 */
package com.xy.aliguli.app.maps;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.entity.PositionInfo;
import com.xy.aliguli.app.view.pulltorefresh.library.PullToRefreshListView;

/**
 * From the start to a screen of the home tab's menu, once the home screen shows the watch's last address.
 */
public class MapsFlows {

	/** Menu entries of the home screen, in its order. */
	public static final int POSITION = 0, FOOTPRINTS = 1, FENCE = 2, GOOGLE_MAP = 13, WEB_MAP = 14;

	public static <T extends Activity> T openFromHome(final Host host, int entry, Class<T> cls) {
		final MainActivity main = Flows.login(host);
		// a tap on the home tab (Robolectric's TabHost keeps no tab views to tap)
		main.tabHost.setCurrentTab(0);
		host.until(new Host.Condition() {
			public boolean met() {
				TextView address = (TextView) main.findViewById(R.id.tv_address);
				// The "Lat " prefix marks that the watch's last fix has been turned into address
				// text; up to 10 s is allowed for it.
				return address != null && address.getText().toString().startsWith("Lat ");
			}
		}, 10000);
		return tap(host, entry, cls);
	}

	/** Taps an entry of the home screen's menu. */
	public static <T extends Activity> T tap(Host host, int entry, Class<T> cls) {
		host.until(MainActivity.class, 5000);
		Flows.tapMenu(host, entry);
		return host.until(cls, 5000);
	}

	/** The position log's list, once it holds the given number of rows. */
	public static ListView rows(Host host, Activity list, final int count) {
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.plv_datalist)).getRefreshableView();
		host.until(new Host.Condition() {
			public boolean met() {
				// The adapter also counts the header, so 4 rows show as 5 items.
				return rows.getAdapter().getCount() == count + 1;
			}
		}, 5000);
		return rows;
	}

	/** The fix of a row (the list's first row is the pull-to-refresh header). */
	public static PositionInfo item(ListView rows, int index) {
		return (PositionInfo) rows.getAdapter().getItem(index + 1);
	}

	/** Taps a row of the log. */
	public static void pick(ListView rows, int index) {
		// getChildAt counts visible children, so index + 1 matches the adapter position only while
		// the list is scrolled to its top.
		rows.performItemClick(rows.getChildAt(index + 1), index + 1, index + 1);
	}

	public static BaiduMap map(Activity activity) {
		return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
	}
}
