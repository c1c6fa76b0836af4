/*
 * Opens the footprints screen through MapsFlows and inspects the BaiduMap overlays: one dot per
 * kept point, in track order, plus the address bubble, picked out by z-index 99. withControls
 * waits until the play controls show, and the tests then play the track, step back and forth, and
 * check the timing, that the map is only changed on the UI thread, a failed address lookup and an
 * empty track. GeoCoder.failures is static, so the test that sets it resets it in finally.
 */
package com.xy.aliguli.app.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.ShowFootprintsMapActivity;
import com.xy.aliguli.app.activity.ShowPositionMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The footprints replay: the fixes more than 250 m apart on the map, then one a second.
 */
@RunWith(RobolectricTestRunner.class)
public class FootprintsTest extends WithServer {

	/** The points of the track: 7 fixes, the 2nd and 3rd within 250 m of the 1st, the 6th of the 5th. */
	private static final double[] LATS = { 39.9289, 39.9230, 39.9151, 39.9087 };

	/** The address bubble on the map (the marker drawn on top). */
	private static Marker bubble(BaiduMap map) {
		// Returns the first overlay with z-index 99, or null if there is none.
		for (Overlay overlay : map.getOverlays()) {
			if (overlay.getZIndex() == 99) {
				return (Marker) overlay;
			}
		}
		return null;
	}

	private static String text(Marker bubble) {
		// The bubble's icon view holds the address TextView.
		return ((TextView) bubble.getIcon().getView().findViewById(R.id.address)).getText().toString();
	}

	/** Waits for the play controls, which show once every point has its address. */
	private ShowFootprintsMapActivity withControls(ShowFootprintsMapActivity activity) {
		final View controls = activity.findViewById(R.id.map_button);
		host.until(new Host.Condition() {
			public boolean met() {
				return controls.getVisibility() == View.VISIBLE;
			}
		}, 10000);
		return activity;
	}

	/** Back on the home screen once it shows the watch's address (reached through the position map). */
	private void home() {
		MapsFlows.openFromHome(host, MapsFlows.POSITION, ShowPositionMapActivity.class).finish();
	}

	@Test
	public void theFootprintsReplayOnePointASecond() {
		final ShowFootprintsMapActivity activity = withControls(MapsFlows.openFromHome(host, MapsFlows.FOOTPRINTS, ShowFootprintsMapActivity.class));
		final BaiduMap map = MapsFlows.map(activity);
		// a dot for each point, and the bubble
		double[] lats = LATS;
		// Four dots plus the bubble make 5 overlays.
		assertEquals(lats.length + 1, map.getOverlays().size());
		for (int i = 0; i < lats.length; i++) {
			assertEquals(lats[i], ((Marker) map.getOverlays().get(i)).getPosition().latitude, 0);
		}
		String last = text(bubble(map));
		// Only the first line of the bubble text, up to and including its newline, is compared.
		assertEquals("Lat 39.90870, Lng 116.39750\n", last.substring(0, last.indexOf('\n') + 1));

		activity.findViewById(R.id.map_play).performClick();
		final List<Double> shown = new ArrayList<Double>();
		final List<Long> times = new ArrayList<Long>();
		// Seeded with the bubble's starting latitude, the last point, so that only moves are
		// recorded and shown[i + 1] pairs with times[i].
		shown.add(bubble(map).getPosition().latitude);
		host.until(new Host.Condition() {
			public boolean met() {
				double lat = bubble(map).getPosition().latitude;
				if (shown.get(shown.size() - 1) != lat) {
					shown.add(lat);
					times.add(System.currentTimeMillis());
				}
				// Done when four moves have been seen (1 + 4 = 5 entries) and next is enabled
				// again.
				return shown.size() == 5 && activity.findViewById(R.id.map_next).isEnabled();
			}
		}, 8000);
		for (int i = 0; i < lats.length; i++) {
			assertEquals(lats[i], shown.get(i + 1), 0);
		}
		// times[0] to times[3] spans three steps: 3000 ms, give or take 700.
		assertEquals("one point a second", 3000, times.get(3) - times.get(0), 700);

		// After playback, the first previous lands on the last point and the second on the one
		// before; next then moves forward again.
		activity.findViewById(R.id.map_previous).performClick();
		assertEquals(lats[3], bubble(map).getPosition().latitude, 0);
		activity.findViewById(R.id.map_previous).performClick();
		assertEquals(lats[2], bubble(map).getPosition().latitude, 0);
		activity.findViewById(R.id.map_next).performClick();
		assertEquals(lats[3], bubble(map).getPosition().latitude, 0);
	}

	@Test
	public void theReplayChangesTheMapOnTheUiThreadOnly() throws Exception {
		ShowFootprintsMapActivity activity = withControls(MapsFlows.openFromHome(host, MapsFlows.FOOTPRINTS, ShowFootprintsMapActivity.class));
		final BaiduMap map = MapsFlows.map(activity);
		Marker last = bubble(map);
		activity.findViewById(R.id.map_play).performClick();
		// the replay's timer ticks while the UI thread is busy: the map waits for it
		Thread.sleep(1500);
		assertSame(last, bubble(map));
		assertEquals(LATS.length + 1, map.getOverlays().size());
		// Once the looper runs again, the bubble moves within 2 seconds.
		host.until(() -> bubble(map).getPosition().latitude == LATS[1], 2000);
	}

	@Test
	public void aPointWithoutAnAddressShowsItsTimeAndTheTrackGoesOn() {
		home();
		// the first point is the first the screen looks up
		GeoCoder.failures = 1;
		try {
			ShowFootprintsMapActivity activity = withControls(MapsFlows.tap(host, MapsFlows.FOOTPRINTS, ShowFootprintsMapActivity.class));
			host.untilToast(activity.getString(R.string.geocode_failure));
			BaiduMap map = MapsFlows.map(activity);
			assertEquals(LATS.length + 1, map.getOverlays().size());
			assertTrue(text(bubble(map)).startsWith("Lat 39.90870, Lng 116.39750"));
			// Three clicks step back from the last point to the first.
			for (int i = 0; i < LATS.length - 1; i++) {
				activity.findViewById(R.id.map_previous).performClick();
			}
			assertEquals(LATS[0], bubble(map).getPosition().latitude, 0);
			// The point whose lookup failed shows only its fix time, formatted in the default time
			// zone.
			assertEquals(new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date(1717989200000L)), text(bubble(map)));
		} finally {
			GeoCoder.failures = 0;
		}
	}

	@Test
	public void anEmptyTrackEndsTheLoading() {
		home();
		// Clearing the stub's positions makes the track empty; the loading dialog must still
		// close, with no overlays and no controls.
		server.device().watch(Flows.WATCH).getJSONArray("positions").clear();
		ShowFootprintsMapActivity activity = MapsFlows.tap(host, MapsFlows.FOOTPRINTS, ShowFootprintsMapActivity.class);
		host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		assertEquals(0, MapsFlows.map(activity).getOverlays().size());
		assertNotEquals(View.VISIBLE, activity.findViewById(R.id.map_button).getVisibility());
	}
}
