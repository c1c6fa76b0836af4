/*
 * Checks two rules that both profile screens share: the day wheel follows the chosen month and
 * year, and a crop that fails or is cancelled uploads nothing. The date rule runs first on the
 * carer's screen, then, after going back to the main screen, on the wearer's screen from the
 * device manager.
 */
package com.xy.aliguli.app.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.activity.OldInfoActivity;
import com.xy.aliguli.app.activity.PersonInfoActivity;
import com.xy.aliguli.app.view.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Issue 9, the rules: the days of the birthday wheels, and what the profile screens do with a crop's result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileRulesTest extends WithServer {

	/** The 31st of January, moved to February, becomes its last day: the 29th in 2024, the 28th in 2023. */
	private static void assertDaysFollowTheMonth(Activity screen) {
		TextView birthday = (TextView) screen.findViewById(R.id.tv_birthday_year);
		Profiles.birthday(screen, 2024, 1, 31);
		assertEquals("2024-01-31", birthday.getText().toString());
		screen.findViewById(R.id.ll_date).performClick();
		// turn takes an absolute item, so item 1 is February whatever month was set before.
		Profiles.turn((WheelView) screen.findViewById(R.id.months), 1);
		screen.findViewById(R.id.confirm).performClick();
		// 2024 is a leap year, so the 31st falls back to the 29th.
		assertEquals("2024-02-29", birthday.getText().toString());
		screen.findViewById(R.id.ll_date).performClick();
		// Year items start at 1935, so 2023 is item 88, and its February has only 28 days.
		Profiles.turn((WheelView) screen.findViewById(R.id.years), 2023 - 1935);
		screen.findViewById(R.id.confirm).performClick();
		assertEquals("2023-02-28", birthday.getText().toString());
	}

	@Test
	public void birthdayWheelsFollowTheDaysOfTheMonth() {
		Flows.login(host);
		PersonInfoActivity person = Flows.open(host, R.id.rl_setting_person, PersonInfoActivity.class);
		assertDaysFollowTheMonth(person);
		// The left title image returns to the main screen, where the device manager is opened
		// next.
		person.findViewById(R.id.public_titlebar_image_left).performClick();
		host.until(MainActivity.class, 5000);
		Flows.openDeviceManager(host);
		assertDaysFollowTheMonth(Flows.open(host, R.id.set_old_data, OldInfoActivity.class));
	}

	/** A picture the crop screen cannot read shows its error; a cancelled crop changes nothing; neither is uploaded. */
	@Test
	public void failedOrCancelledCropKeepsTheAvatar() throws Exception {
		Flows.login(host);
		Flows.openDeviceManager(host);
		OldInfoActivity screen = Flows.open(host, R.id.set_old_data, OldInfoActivity.class);
		final File notes = new File(host.app.getCacheDir(), "notes.txt");
		FileOutputStream out = new FileOutputStream(notes);
		// The picked file holds plain text, which the crop screen cannot read as a picture.
		out.write("not a picture".getBytes("UTF-8"));
		out.close();
		Profiles.pickFromGallery(host, screen, notes);
		host.until(new Host.Condition() {
			public boolean met() {
				return ShadowToast.showedToast(host.app.getString(R.string.crop_read_error));
			}
		}, 5000);
		// The read error leaves the profile screen on top.
		assertSame(screen, host.top());

		Profiles.pickFromGallery(host, screen, Profiles.image(new File(host.app.getCacheDir(), "gallery.png"), Color.RED));
		Profiles.crop(host, R.id.crop_cancel);
		Profiles.birthday(screen, 1950, 3, 7);
		Profiles.complete(host, screen);
		JSONObject profile = server.account().profile(Flows.WATCH);
		assertEquals("1950-03-07", profile.getString("birthday"));
		// No headimag means neither the unreadable file nor the cancelled crop was uploaded, while
		// the birthday still saved.
		assertNull(profile.getString("headimag"));
	}
}
