/*
 * Drives the carer's own profile screen, opened from the settings tab, through the Profiles
 * helpers. Each save is checked on the server and again on the screen when it is opened a second
 * time. The first test saves a name, sex, birthday and camera photo. The second saves a gallery
 * picture, checks where its address is kept, then makes the server refuse the next picture.
 */
package com.xy.aliguli.app.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.PersonInfoActivity;
import com.xy.aliguli.app.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Issue 9, job 2: the carer edits their own profile from the settings tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarerProfileTest extends WithServer {

	/**
	 * The carer's account key on the server is the phone number after "0086"; the same key also
	 * prefixes the picture's key in SharedPrefs.
	 */
	static final String USER = "0086" + Flows.PHONE;

	@Test
	public void editOwnProfileFromSettings() throws Exception {
		Flows.login(host);
		PersonInfoActivity screen = Flows.open(host, R.id.rl_setting_person, PersonInfoActivity.class);
		((EditText) screen.findViewById(R.id.ev_nickname)).setText("Anna");
		((RadioButton) screen.findViewById(R.id.rbtn_sex_woman)).performClick();
		Profiles.birthday(screen, 1980, 12, 25);
		Profiles.takePhoto(host, screen, Color.BLUE);
		Profiles.crop(host, R.id.crop_save);
		Profiles.complete(host, screen);

		JSONObject profile = server.account().profile(USER);
		assertEquals("Anna", profile.getString("nickname"));
		// Tapping the woman button is what makes the sex "1".
		assertEquals("1", profile.getString("sex"));
		assertEquals("1980-12-25", profile.getString("birthday"));
		// The stored picture is the crop's output, so it must be 100x100 and about blue in its
		// centre.
		Profiles.assertPicture(Color.BLUE, server.media().file(profile.getString("headimag")).bytes);

		PersonInfoActivity again = Flows.open(host, R.id.rl_setting_person, PersonInfoActivity.class);
		assertEquals("Anna", ((EditText) again.findViewById(R.id.ev_nickname)).getText().toString());
		assertTrue(((RadioButton) again.findViewById(R.id.rbtn_sex_woman)).isChecked());
		assertEquals("1980-12-25", ((TextView) again.findViewById(R.id.tv_birthday_year)).getText().toString());
		// The avatar may load after the screen opens, so it is polled rather than read once.
		Profiles.untilAvatar(host, again, Color.BLUE);
	}

	/**
	 * A name and picture: the picture's address is kept for the login screen. Then a new name and picture, and the
	 * server refuses the picture: the loading goes and the screen stays.
	 */
	@Test
	public void pictureAddressIsKeptAndARefusedPictureEndsTheLoading() throws Exception {
		Flows.login(host);
		PersonInfoActivity screen = Flows.open(host, R.id.rl_setting_person, PersonInfoActivity.class);
		((EditText) screen.findViewById(R.id.ev_nickname)).setText("Anna");
		Profiles.pickFromGallery(host, screen, Profiles.image(new File(host.app.getCacheDir(), "gallery.png"), Color.RED));
		Profiles.crop(host, R.id.crop_save);
		Profiles.complete(host, screen);
		String url = server.account().profile(USER).getString("headimag");
		// The preference key is the account key plus "_account_header", and it holds the same
		// picture address the server stored.
		assertEquals(url, SharedPrefs.getInstance(host.app).getString(USER + "_account_header"));

		screen = Flows.open(host, R.id.rl_setting_person, PersonInfoActivity.class);
		((EditText) screen.findViewById(R.id.ev_nickname)).setText("Anne");
		Profiles.pickFromGallery(host, screen, Profiles.image(new File(host.app.getCacheDir(), "gallery.png"), Color.BLUE));
		Profiles.crop(host, R.id.crop_save);
		// The refusal is set after the crop, so only the second save's upload meets it.
		Profiles.refusePictures(server);
		Profiles.completeUntilLoadingGoes(host, screen);
	}
}
