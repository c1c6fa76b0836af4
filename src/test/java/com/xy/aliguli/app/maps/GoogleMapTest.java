/*
 * Shows the position map first and finishes it, then opens the Google map from the home menu and
 * captures its GoogleMap through getMapAsync into a one-element array, since the anonymous
 * callback can only write to an effectively final holder. It checks the camera and markers for the
 * last fix, picks a fix from the position log, and finally opens the web-page map. There the
 * page-finished callback is fired by hand so that the coordinates are handed to the page.
 */
package com.xy.aliguli.app.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.GoogleMapActivity;
import com.xy.aliguli.app.activity.GoogleMapForJSActivity;
import com.xy.aliguli.app.activity.ShowPositionListActivity;
import com.xy.aliguli.app.activity.ShowPositionMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The watch's position on Google Maps and in the web page map, from the home menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapTest extends WithServer {

	@Test
	public void theLastFixShowsOnGoogleMapsAndInTheWebPage() {
		final ShowPositionMapActivity baidu = MapsFlows.openFromHome(host, MapsFlows.POSITION, ShowPositionMapActivity.class);
		host.until(new Host.Condition() {
			public boolean met() {
				// Two overlays on the Baidu map mean the fix has been drawn.
				return MapsFlows.map(baidu).getOverlays().size() == 2;
			}
		}, 5000);
		baidu.finish();
		GoogleMapActivity google = MapsFlows.tap(host, MapsFlows.GOOGLE_MAP, GoogleMapActivity.class);
		final GoogleMap[] map = new GoogleMap[1];
		((MapFragment) google.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap ready) {
				map[0] = ready;
			}
		});
		host.until(new Host.Condition() {
			public boolean met() {
				return map[0] != null && map[0].getMarkers().size() == 2;
			}
		}, 5000);
		// The camera is centred on the fix at zoom 14, and the first marker shows its info window.
		assertEquals(14f, map[0].getCameraPosition().zoom, 0);
		assertEquals(39.9087, map[0].getCameraPosition().target.latitude, 0);
		assertEquals(116.3975, map[0].getMarkers().get(0).getPosition().longitude, 0);
		assertTrue(map[0].getMarkers().get(0).isInfoWindowShown());
		// the second marker is titled with the address the Baidu map saved for the fix
		assertEquals("Lat 39.90870, Lng 116.39750", map[0].getMarkers().get(1).getTitle());

		// a fix picked in the log is shown the same way
		google.findViewById(R.id.public_titlebar_button_right).performClick();
		// Picks row 1 of the position log.
		MapsFlows.pick(MapsFlows.rows(host, host.until(ShowPositionListActivity.class, 5000), 4), 1);
		host.until(new Host.Condition() {
			public boolean met() {
				return map[0].getMarkers().size() == 4;
			}
		}, 5000);
		// The picked fix adds two markers (4 in all) and moves the camera to its latitude,
		// 39.9230.
		assertEquals(39.9230, map[0].getCameraPosition().target.latitude, 0);
		assertEquals(39.9230, map[0].getMarkers().get(2).getPosition().latitude, 0);

		google.finish();
		GoogleMapForJSActivity page = MapsFlows.tap(host, MapsFlows.WEB_MAP, GoogleMapForJSActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webview01);
		// The bundled asset page is loaded first.
		assertEquals("file:///android_asset/google_map.html", shadowOf(web).getLastLoadedUrl());
		// the page has loaded: the client hands it the position
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// The client then loads a javascript URL that passes the latitude and longitude.
		assertEquals("javascript:codeLatLng(39.9087,116.3975)", shadowOf(web).getLastLoadedUrl());
	}
}
