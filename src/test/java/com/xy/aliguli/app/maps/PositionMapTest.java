/*
 * Opens the position screen from the home menu and checks what it draws on the Baidu map: a dot
 * and an address bubble for the watch's last fix, and a fence circle around the phone when the
 * fence is on. The third test goes on to the position log, adds a fix on the server, pulls the
 * list to load it and picks a row to return to the map.
 */
package com.xy.aliguli.app.maps;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.ShowPositionListActivity;
import com.xy.aliguli.app.activity.ShowPositionMapActivity;
import com.xy.aliguli.app.db.PositionDao;
import com.xy.aliguli.app.entity.PositionInfo;
import com.xy.aliguli.app.view.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The watch's position on the Baidu map with its address, and the position log it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionMapTest extends WithServer {

	/** Waits for the dot and the address bubble of a geocoded position; returns the bubble. */
	private Marker waitForPosition(final BaiduMap map, final double lat) {
		host.until(new Host.Condition() {
			public boolean met() {
				// Overlay 0 is the dot and overlay 1 the bubble; matching the latitude as well
				// lets the wait tell a newly drawn fix from the one already shown.
				return map.getOverlays().size() == 2 && ((Marker) map.getOverlays().get(1)).getPosition().latitude == lat;
			}
		}, 5000);
		return (Marker) map.getOverlays().get(1);
	}

	private static String text(Marker bubble) {
		return ((TextView) bubble.getIcon().getView().findViewById(R.id.address)).getText().toString();
	}

	@Test
	public void theWatchsLastFixShowsWithItsAddress() {
		ShowPositionMapActivity activity = MapsFlows.openFromHome(host, MapsFlows.POSITION, ShowPositionMapActivity.class);
		BaiduMap map = MapsFlows.map(activity);
		Marker bubble = waitForPosition(map, 39.9087);

		assertEquals(116.3975, bubble.getPosition().longitude, 0);
		assertEquals(39.9087, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 0);
		// The bubble reads the wearer's nickname, then the the_position string, then the address
		// with its coordinates at five decimals.
		assertEquals("Grandma" + activity.getString(R.string.the_position) + "Lat 39.90870, Lng 116.39750", text(bubble));
		assertEquals(16f, map.getMapStatus().zoom, 0);
		assertEquals(39.9087, map.getMapStatus().target.latitude, 0);
		// the address is kept for the position log
		assertEquals("Lat 39.90870, Lng 116.39750", PositionDao.getInstance(host.app).findAddress(new PositionInfo(39.9087, 116.3975)));
	}

	@Test
	public void withTheFenceOnTheMapCirclesThePhoneByTheRange() {
		// The fence flag is stored per watch, under the watch id plus "_electronic_fence"; it, the
		// phone's fix and the range are all set before the screen opens.
		host.app.getSharedPreferences("aliguli", 0).edit().putBoolean(Flows.WATCH + "_electronic_fence", true).commit();
		// the phone's own fix, as ServiceLocationListener hands it to the app
		BDLocation phone = new BDLocation();
		phone.setLatitude(39.9200);
		phone.setLongitude(116.4100);
		host.app.sendBroadcast(new Intent("com.aliguli.ACTION_LOCATION").putExtra("location", phone));
		((BaseApplication) host.app).fenceRange = 3;
		final BaiduMap map = MapsFlows.map(MapsFlows.openFromHome(host, MapsFlows.POSITION, ShowPositionMapActivity.class));
		host.until(new Host.Condition() {
			public boolean met() {
				return map.getOverlays().size() == 4;
			}
		}, 5000);
		Circle circle = (Circle) map.getOverlays().get(3);
		// The range is multiplied by 1000 for the radius, so a range of 3 gives 3000, and the
		// circle centres on the phone's latitude, not the watch's.
		assertEquals(3000, circle.getRadius());
		assertEquals(39.92, circle.getCenter().latitude, 0);
	}

	@Test
	public void theLogMergesFixesWithin250mRefreshesAndAPickGoesBackToTheMap() {
		ShowPositionMapActivity activity = MapsFlows.openFromHome(host, MapsFlows.POSITION, ShowPositionMapActivity.class);
		BaiduMap map = MapsFlows.map(activity);
		waitForPosition(map, 39.9087);
		activity.findViewById(R.id.public_titlebar_button_right).performClick();
		ShowPositionListActivity list = host.until(ShowPositionListActivity.class, 5000);
		ListView rows = MapsFlows.rows(host, list, 4);

		// 7 fixes (and one without a fix): the 2nd and 3rd lie within 250 m of the 1st, the 6th of the 5th
		long[][] times = { { 1717989200, 1717990400 }, { 1717992800, 0 }, { 1717996400, 1717997000 }, { 1718000000, 0 } };
		for (int i = 0; i < 4; i++) {
			PositionInfo row = MapsFlows.item(rows, i);
			// Server times are in seconds and rows hold milliseconds; an end time of 0 marks a row
			// with a single fix.
			assertEquals(times[i][0] * 1000, row.getTime());
			assertEquals(times[i][1] * 1000, row.getEndTime());
		}
		// the address cache: only the fix the map geocoded has one
		assertEquals(list.getString(R.string.check_position), MapsFlows.item(rows, 0).getAddress());
		assertEquals("Lat 39.90870, Lng 116.39750", MapsFlows.item(rows, 3).getAddress());

		// the watch reports a new fix far away; pulling the list down loads it
		JSONObject fix = new JSONObject();
		fix.put("time", 1718003600);
		fix.put("x", 39.9500);
		fix.put("y", 116.3500);
		// In the server's fix, x is the latitude and y the longitude, as getX on the log's row
		// reads it back.
		server.device().watch(Flows.WATCH).getJSONArray("positions").add(fix);
		pullDown((PullToRefreshListView) list.findViewById(R.id.plv_datalist));
		MapsFlows.rows(host, list, 5);
		// The new fix lies 0.04 degrees of latitude from the last one, far beyond 250 m, so it
		// gets its own row at the end instead of merging.
		assertEquals(39.95, MapsFlows.item(rows, 4).getX(), 0);

		// a pick goes back to the map, which shows that fix with its address
		MapsFlows.pick(rows, 1);
		host.until(ShowPositionMapActivity.class, 5000);
		// The map object from before is reused, so the pick must bring back that same map screen;
		// the bubble then shows row 1's fix.
		Marker bubble = waitForPosition(map, 39.9230);
		assertEquals("Grandma" + activity.getString(R.string.the_position) + "Lat 39.92300, Lng 116.39000", text(bubble));
	}

	private void pullDown(PullToRefreshListView pull) {
		long now = SystemClock.uptimeMillis();
		// The drag covers 200 dp plus 10 px in two moves 50 ms apart: at density 1 the finger goes
		// from y 10 to 115, then to 220, before lifting.
		float top = 10, travel = 10 + pull.getResources().getDisplayMetrics().density * 200;
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, top, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, top + travel / 2, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, top + travel, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 50, top + travel, 0));
	}
}
