/*
 * Each test switches the fence on from the home menu, then plants a GPS fix for the phone and lets
 * 15 minutes of main-looper time pass so that LocationService's periodic scan measures it against
 * the watch's fix from the server. The alarm is read from several places at once:
 * AudioController's shared player, the shadow vibrator, the notification manager and the
 * broadcasts sent. The fence switch and the chosen range index live in SharedPrefs under keys
 * built from Flows.WATCH, and the last test shows both surviving a restart of the application.
 */
package com.xy.aliguli.app.fence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.ElectronicFenceActivity;
import com.xy.aliguli.app.maps.MapsFlows;
import com.xy.aliguli.app.media.AudioController;
import com.xy.aliguli.app.service.LocationService;
import com.xy.aliguli.app.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;

/**
 * The electronic fence: LocationService measures the phone's fix against the watch's last one and
 * raises the alarm past the range; the tips dialog stops it and turns the fence off.
 */
@RunWith(RobolectricTestRunner.class)
public class ElectronicFenceTest extends WithServer {

	/**
	 * Preference key for the switch, prefixed with the watch's id so each watch keeps its own
	 * fence.
	 */
	private static final String FENCE = Flows.WATCH + "_electronic_fence";
	/** The watch's last fix, from the server. */
	private static final double LAT = 39.9087, LNG = 116.3975;

	/**
	 * Every data source reports a 2000 ms duration with no preparation delay, so the looping alarm
	 * sound has a length to play.
	 */
	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
	}

	/** The phone's GPS fix, some km north of the watch; the next scan (every 15 min) reads it. */
	private void phoneMovesNorth(double km) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// One degree of latitude is about 111.195 km on a sphere of mean radius 6371 km, so km /
		// 111.195 degrees moves the fix north by km; 2 km gives +0.01799 degrees, latitude
		// 39.92669, with the longitude kept so the distance is purely north-south.
		fix.setLatitude(LAT + km / 111.195);
		fix.setLongitude(LNG);
		// Stamped with the current time so the planted fix is as recent as the scan.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Advancing the main looper's clock by 15 minutes runs the scheduled scan, and
		// host.run(200) then lets the work it started finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		host.run(200);
	}

	private ElectronicFenceActivity switchFenceOn() {
		ElectronicFenceActivity fence = MapsFlows.openFromHome(host, MapsFlows.FENCE, ElectronicFenceActivity.class);
		((CheckBox) fence.findViewById(R.id.ef_switch)).performClick();
		host.run(200);
		// The click toggles the checkbox, and the stored switch must now be true.
		assertTrue(SharedPrefs.getInstance(host.app).getBoolean(FENCE, false));
		return fence;
	}

	private void pickRange(ElectronicFenceActivity fence, int item) {
		fence.findViewById(R.id.rl_electronic_fence).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		((TextView) ((android.view.ViewGroup) menu.findViewById(R.id.dialogLayout)).getChildAt(item * 2)).performClick();
		host.run(200);
	}

	private MediaPlayer sound() {
		return AudioController.getInstance().getPlayer();
	}

	private boolean ringing() {
		// The player is null until something has played, which counts as silent.
		return sound() != null && sound().isPlaying();
	}

	private Vibrator vibrator() {
		return (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void pastTheRangeTheAlarmRingsUntilTheTipsDialogStopsIt() {
		switchFenceOn();
		// the user leaves the app; later the phone is 2 km from the watch, past the first range (1 km)
		host.stack.get(host.stack.size() - 1).pause().stop();
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher", "Launcher");
		// The launcher is reported as the only running task, as the test's own comment has it when
		// the user has left the app.
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
		phoneMovesNorth(2);

		assertTrue(ringing());
		assertTrue(sound().isLooping());
		assertTrue(shadowOf(vibrator()).isVibrating());
		// An Android vibration pattern alternates off and on times starting with a delay: wait
		// 500, buzz 2000, wait 500, buzz 2000; repeat index 2 loops from the third element, so the
		// 500/2000 cycle runs until cancelled.
		assertArrayEquals(new long[] { 500, 2000, 500, 2000 }, shadowOf(vibrator()).getPattern());
		assertEquals(2, shadowOf(vibrator()).getRepeat());
		Notification notification = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals(host.app.getString(R.string.electronic_fence_tips), shadowOf(notification).getContentTitle());
		boolean tips = false;
		// Any broadcast with the tips action sent so far is enough.
		for (android.content.Intent sent : shadowOf(host.app).getBroadcastIntents()) {
			tips |= "com.aliguli.ACTION_LOCATION_TIPS".equals(sent.getAction());
		}
		assertTrue(tips);

		// back in the app, the tips dialog waits; OK stops the alarm and turns the fence off
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		// Restart then resume brings the stopped activity back to the front, where the tips dialog
		// is expected.
		host.stack.get(host.stack.size() - 1).restart().resume();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Child 2 of the dialog layout holds the message, which names the watch's nickname.
		assertTrue(((TextView) ((android.view.ViewGroup) dialog.findViewById(R.id.dialogLayout)).getChildAt(2)).getText()
				.toString().contains("Grandma"));
		dialog.findViewById(R.id.ok).performClick();
		host.run(200);
		assertFalse(dialog.isShowing());
		// With true as the default, this only passes if the key is stored as false.
		assertFalse(SharedPrefs.getInstance(host.app).getBoolean(FENCE, true));
		assertFalse(ringing());
		assertFalse(shadowOf(vibrator()).isVibrating());

		// the fence is off: farther away, nothing rings
		phoneMovesNorth(20);
		assertFalse(ringing());
	}

	@Test
	public void theRangePickedIsTheServicesKmAndWithinItNothingRings() {
		ElectronicFenceActivity fence = switchFenceOn();
		// the last of the 6 items is 10 km
		pickRange(fence, 5);
		assertEquals("10 km", ((TextView) fence.findViewById(R.id.range)).getText().toString());
		// The range is stored as the item's index, 5, not as its kilometres.
		assertEquals(5, SharedPrefs.getInstance(host.app).getIntWithDefault(Flows.WATCH + "_fence_range", 0));
		phoneMovesNorth(5.5);
		assertFalse(ringing());
		assertFalse(shadowOf(vibrator()).isVibrating());
		// the phone's fix goes up to the server once
		host.until(new Host.Condition() {
			public boolean met() {
				// The account record is keyed by the phone number prefixed with 0086; the wait
				// ends when its device entry reports the city.
				return "City".equals(server.account().get("0086" + Flows.PHONE).device.get("city"));
			}
		}, 5000);

		// item 4 is 5 km: the running service takes it at its next fix
		pickRange(fence, 4);
		assertEquals("5 km", ((TextView) fence.findViewById(R.id.range)).getText().toString());
		// At 5.5 km the phone is now past the 5 km range, so the same distance that was silent
		// before now rings.
		phoneMovesNorth(5.5);
		assertTrue(ringing());
		assertTrue(shadowOf(vibrator()).isVibrating());
	}

	@Test
	public void aFenceLeftOnRunsWithItsRangeWhenTheAppStartsAgain() {
		// Item 5 is 10 km, as the previous test shows.
		pickRange(switchFenceOn(), 5);
		// the app's process ends; the application starts again on the same data
		host.shutdown();
		// Calling onCreate again on the same application object reruns its startup against the
		// preferences already stored.
		host.app.onCreate();
		host.run(200);
		assertTrue(host.service(LocationService.class) != null);
		// fenceRange holds kilometres, 10, derived from the stored index 5.
		assertEquals(10, ((BaseApplication) host.app).fenceRange);
	}
}
