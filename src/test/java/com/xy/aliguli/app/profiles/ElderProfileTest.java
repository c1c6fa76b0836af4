/*
 * Drives the watch wearer's profile screen, OldInfoActivity, both from the device manager and as
 * the step that follows adding a watch, and checks what the server stores. The device-manager
 * tests save several fields at once, one field at a time, and with a refused picture. Each save
 * goes through Profiles.complete, which waits for the screen to close. The add-a-watch test also
 * checks that the back key cannot leave the profile screen before it is filled in.
 */
package com.xy.aliguli.app.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.AddAdminActivity;
import com.xy.aliguli.app.activity.AddDeviceActivity;
import com.xy.aliguli.app.activity.OldInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Issue 9, job 1: the watch wearer's profile, from the device manager and after adding a watch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElderProfileTest extends WithServer {

	@Test
	public void editFromTheDeviceManager() throws Exception {
		Flows.login(host);
		Flows.openDeviceManager(host);
		OldInfoActivity screen = Flows.open(host, R.id.set_old_data, OldInfoActivity.class);
		((EditText) screen.findViewById(R.id.ev_nickname)).setText("Nana");
		((RadioButton) screen.findViewById(R.id.radioButton2)).performClick();
		Profiles.birthday(screen, 1950, 3, 7);
		Profiles.pickFromGallery(host, screen, Profiles.image(new File(host.app.getCacheDir(), "gallery.png"), Color.RED));
		Profiles.crop(host, R.id.crop_save);
		Profiles.complete(host, screen);

		JSONObject profile = server.account().profile(Flows.WATCH);
		assertEquals("Nana", profile.getString("nickname"));
		// Tapping radioButton2 is what makes the sex "1".
		assertEquals("1", profile.getString("sex"));
		assertEquals("1950-03-07", profile.getString("birthday"));
		Profiles.assertPicture(Color.RED, server.media().file(profile.getString("headimag")).bytes);

		OldInfoActivity again = Flows.open(host, R.id.set_old_data, OldInfoActivity.class);
		assertEquals("Nana", ((EditText) again.findViewById(R.id.ev_nickname)).getText().toString());
		assertTrue(((RadioButton) again.findViewById(R.id.radioButton2)).isChecked());
		assertEquals("1950-03-07", ((TextView) again.findViewById(R.id.tv_birthday_year)).getText().toString());
		Profiles.untilAvatar(host, again, Color.RED);
	}

	@Test
	public void completeAfterAddingAWatch() throws Exception {
		Host.smsService();
		Flows.login(host);
		Flows.open(host, R.id.rl_setting_add_device, AddDeviceActivity.class);
		AddAdminActivity add = Flows.open(host, R.id.add_admin, AddAdminActivity.class);
		((EditText) add.findViewById(R.id.et_imei)).setText("13912345678");
		// The typed number is submitted with the right title button, and the profile screen may
		// take up to 10 s to follow.
		add.findViewById(R.id.public_titlebar_button_right).performClick();
		OldInfoActivity screen = host.until(OldInfoActivity.class, 10000);

		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Both key events are dispatched and then 100 ms are run, so the screen has had its chance
		// to react to a back press before the checks.
		host.run(100);
		assertSame(screen, host.top());
		// The screen stays on top and shows its custom toast with the set_old_message text in the
		// tv_contant view.
		assertTrue(ShadowToast.showedCustomToast(host.app.getString(R.string.set_old_message), R.id.tv_contant));

		((EditText) screen.findViewById(R.id.ev_nickname)).setText("Grandpa Joe");
		Profiles.birthday(screen, 1940, 5, 1);
		Profiles.takePhoto(host, screen, Color.GREEN);
		Profiles.crop(host, R.id.crop_save);
		Profiles.complete(host, screen);

		// The new wearer's account key is "0086" plus the number typed into the IMEI field.
		JSONObject profile = server.account().profile("0086" + "13912345678");
		assertEquals("Grandpa Joe", profile.getString("nickname"));
		// No sex button was tapped, so the default "0" is sent.
		assertEquals("0", profile.getString("sex"));
		assertEquals("1940-05-01", profile.getString("birthday"));
		Profiles.assertPicture(Color.GREEN, server.media().file(profile.getString("headimag")).bytes);
	}

	/** A birthday alone, then the sex alone, then the birthday again: each is sent, and the rest kept. */
	@Test
	public void oneFieldEditsAreSent() {
		Flows.login(host);
		Flows.openDeviceManager(host);
		OldInfoActivity screen = Flows.open(host, R.id.set_old_data, OldInfoActivity.class);
		Profiles.birthday(screen, 1945, 1, 2);
		Profiles.complete(host, screen);
		JSONObject profile = server.account().profile(Flows.WATCH);
		assertEquals("1945-01-02", profile.getString("birthday"));
		// The nickname the watch already had is kept when only the birthday changes.
		assertEquals("Grandma", profile.getString("nickname"));

		screen = Flows.open(host, R.id.set_old_data, OldInfoActivity.class);
		((RadioButton) screen.findViewById(R.id.radioButton2)).performClick();
		Profiles.complete(host, screen);
		// The same profile object is read again after later saves, so these checks rely on the
		// server updating it in place.
		assertEquals("1", profile.getString("sex"));
		assertEquals("1945-01-02", profile.getString("birthday"));

		screen = Flows.open(host, R.id.set_old_data, OldInfoActivity.class);
		Profiles.birthday(screen, 1946, 2, 3);
		Profiles.complete(host, screen);
		assertEquals("1946-02-03", profile.getString("birthday"));
		assertEquals("1", profile.getString("sex"));
	}

	/** A new birthday and picture, and the server refuses the picture: the loading goes and the screen stays. */
	@Test
	public void refusedPictureEndsTheLoading() throws Exception {
		Flows.login(host);
		Flows.openDeviceManager(host);
		OldInfoActivity screen = Flows.open(host, R.id.set_old_data, OldInfoActivity.class);
		Profiles.birthday(screen, 1950, 3, 7);
		Profiles.pickFromGallery(host, screen, Profiles.image(new File(host.app.getCacheDir(), "gallery.png"), Color.RED));
		Profiles.crop(host, R.id.crop_save);
		// From here every upload gets a non-zero status, so the save cannot finish and the screen
		// must stay.
		Profiles.refusePictures(server);
		Profiles.completeUntilLoadingGoes(host, screen);
	}
}
