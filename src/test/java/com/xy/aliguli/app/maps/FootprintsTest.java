package com.xy.aliguli.app.maps;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.ShowFootprintsMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The footprints replay: the fixes more than 250 m apart on the map, then one a second.
 */
@RunWith(RobolectricTestRunner.class)
public class FootprintsTest extends WithServer {

	/** The address bubble on the map (the marker drawn on top). */
	private static Marker bubble(BaiduMap map) {
		for (Overlay overlay : map.getOverlays()) {
			if (overlay.getZIndex() == 99) {
				return (Marker) overlay;
			}
		}
		return null;
	}

	@Test
	public void theFootprintsReplayOnePointASecond() {
		final ShowFootprintsMapActivity activity = MapsFlows.openFromHome(host, MapsFlows.FOOTPRINTS, ShowFootprintsMapActivity.class);
		final BaiduMap map = MapsFlows.map(activity);
		final View controls = activity.findViewById(R.id.map_button);
		host.until(new Host.Condition() {
			public boolean met() {
				return controls.getVisibility() == View.VISIBLE;
			}
		}, 10000);
		// 7 fixes: the 2nd and 3rd within 250 m of the 1st, the 6th of the 5th; a dot for each other one
		double[] lats = { 39.9289, 39.9230, 39.9151, 39.9087 };
		assertEquals(lats.length + 1, map.getOverlays().size());
		for (int i = 0; i < lats.length; i++) {
			assertEquals(lats[i], ((Marker) map.getOverlays().get(i)).getPosition().latitude, 0);
		}
		String last = ((TextView) bubble(map).getIcon().getView().findViewById(R.id.address)).getText().toString();
		assertEquals("Lat 39.90870, Lng 116.39750\n", last.substring(0, last.indexOf('\n') + 1));

		activity.findViewById(R.id.map_play).performClick();
		final List<Double> shown = new ArrayList<Double>();
		final List<Long> times = new ArrayList<Long>();
		shown.add(bubble(map).getPosition().latitude);
		host.until(new Host.Condition() {
			public boolean met() {
				// the replay's timer thread takes the bubble off, then puts the next one on
				if (bubble(map) == null) {
					return false;
				}
				double lat = bubble(map).getPosition().latitude;
				if (shown.get(shown.size() - 1) != lat) {
					shown.add(lat);
					times.add(System.currentTimeMillis());
				}
				return shown.size() == 5 && activity.findViewById(R.id.map_next).isEnabled();
			}
		}, 8000);
		for (int i = 0; i < lats.length; i++) {
			assertEquals(lats[i], shown.get(i + 1), 0);
		}
		assertEquals("one point a second", 3000, times.get(3) - times.get(0), 700);

		activity.findViewById(R.id.map_previous).performClick();
		assertEquals(lats[3], bubble(map).getPosition().latitude, 0);
		activity.findViewById(R.id.map_previous).performClick();
		assertEquals(lats[2], bubble(map).getPosition().latitude, 0);
		activity.findViewById(R.id.map_next).performClick();
		assertEquals(lats[3], bubble(map).getPosition().latitude, 0);
	}
}
