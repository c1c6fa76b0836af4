/*
 * Tests the About and settings flows end to end. They cover update checks at login and from About,
 * the download into an install intent, cancel and failure paths, feedback, the help list, the web
 * pages and the taxi page's location. Each test edits the server's live data or swaps an
 * endpoint's answer, then steps the host until a dialog, toast, activity or external intent
 * appears. Helpers chain: openAbout logs in and opens About, untilOffer waits for the yes/no
 * sheet, and acceptAndInstall or acceptAndFail carry on from there.
 */
package com.xy.aliguli.app.about;

import static com.xy.aliguli.app.Flows.type;
import static com.xy.aliguli.app.Host.toast;
import static com.xy.aliguli.app.account.AccountTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.AboutAliguliActivity;
import com.xy.aliguli.app.activity.FeedbackActivity;
import com.xy.aliguli.app.activity.HtmlActivity;
import com.xy.aliguli.app.activity.LoginActivity;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.activity.UserHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** Issue 14: version check and update, feedback, help and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends WithServer {

	AboutAliguliActivity openAbout() {
		Flows.login(host);
		// Tab index 2 holds the settings rows tapped below.
		Flows.openTab(host, 2);
		return Flows.open(host, R.id.rl_setting_about, AboutAliguliActivity.class);
	}

	void newVersionOnServer() {
		// Edits the server's live data, so the next version check the app makes sees 1.1.
		server.data().getJSONObject("update").put("version", "1.1");
	}

	/** Runs until the yes/no sheet offering the new version shows. */
	void untilOffer() {
		host.until(new Host.Condition() {
			public boolean met() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// The sheet is recognised by a showing dialog whose visible texts include "Yes".
				return dialog != null && dialog.isShowing() && Host.texts(dialog.getWindow().getDecorView()).contains("Yes");
			}
		}, 10000);
	}

	/** Says yes to the offer, then waits for the install intent; returns the progress bar of the download dialog. */
	ProgressBar acceptAndInstall(Dialog offer) {
		assertTrue(offer.isShowing());
		choose("Yes");
		// Read right after the tap, while the download dialog is the latest one.
		final Dialog progress = ShadowDialog.getLatestDialog();
		host.until(new Host.Condition() {
			public boolean met() {
				// The install intent has no component, so step puts it in host.external instead of
				// starting it.
				return !host.external.isEmpty();
			}
		}, 10000);
		assertFalse(progress.isShowing());
		Intent install = host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file", install.getData().getScheme());
		// The package must be a file: URI ending in /aliguli.apk with the package MIME type.
		assertTrue(install.getData().getPath().endsWith("/aliguli.apk"));
		return (ProgressBar) progress.findViewById(R.id.update_progress);
	}

	@Test
	public void updatesFromAboutWithTheDownloadReachingTheInstall() throws Exception {
		AboutAliguliActivity about = openAbout();
		newVersionOnServer();
		about.findViewById(R.id.rl_setting_check_update).performClick();
		untilOffer();
		ProgressBar bar = acceptAndInstall(ShadowDialog.getLatestDialog());
		assertEquals(100, bar.getProgress());
		assertEquals("100%", ((TextView) ((View) bar.getParent()).findViewById(R.id.update_progress_text)).getText().toString());
		File apk = new File(host.external.get(0).getData().getPath());
		// The saved file must hold exactly the bytes the server served for it.
		assertEquals("stand-in update package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void anUpdateCancelledThenTakenIsInstalled() {
		AboutAliguliActivity about = openAbout();
		newVersionOnServer();
		about.findViewById(R.id.rl_setting_check_update).performClick();
		untilOffer();
		choose("Yes");
		// The negative button of the latest AlertDialog cancels the download, and after 500 ms no
		// install intent has appeared.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(500);
		assertTrue(host.external.isEmpty());

		// A second check on the same screen must then run the whole download through to the
		// install.
		about.findViewById(R.id.rl_setting_check_update).performClick();
		untilOffer();
		acceptAndInstall(ShadowDialog.getLatestDialog());
	}

	/** Says yes to the offer and waits for the download's failure to show; the progress dialog closes. */
	void acceptAndFail(String failure) {
		choose("Yes");
		Dialog progress = ShadowDialog.getLatestDialog();
		host.untilToast(failure);
		assertFalse(progress.isShowing());
		assertTrue(host.external.isEmpty());
	}

	@Test
	public void aFailedUpdateDownloadClosesTheDialogAndSaysSo() {
		newVersionOnServer();
		// With the file gone from the server, the download fails; the offer comes on the login
		// screen itself, before any login.
		server.data().getJSONObject("files").remove("aliguli.apk");
		LoginActivity login = Flows.openLogin(host);
		untilOffer();
		acceptAndFail(login.getString(R.string.app_update_failure));

		type(login, R.id.et_username, Flows.PHONE);
		type(login, R.id.et_password, Flows.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		host.until(MainActivity.class, 15000);
		Flows.openTab(host, 2);
		AboutAliguliActivity about = Flows.open(host, R.id.rl_setting_about, AboutAliguliActivity.class);
		// Cleared so the first failure's toast cannot satisfy the second wait.
		ShadowToast.reset();
		about.findViewById(R.id.rl_setting_check_update).performClick();
		untilOffer();
		acceptAndFail(login.getString(R.string.app_update_failure));
	}

	@Test
	public void errorPagesInsteadOfAnswersShowFailures() {
		String page = StubServer.ERROR_PAGE;
		// A 200 answer whose body is an error page must still be treated as a failure.
		server.replace("/api/update.php", 200, page);
		Flows.login(host);
		// Checked straight after login, since the version check at login has already run and
		// failed.
		assertTrue(ShadowToast.showedCustomToast(host.app.getString(R.string.check_version_failure), R.id.tv_contant));
		Flows.openTab(host, 2);
		server.replace("/api/help.php", 200, page);
		server.replace("/api/about.php", 200, page);
		UserHelpActivity help = Flows.open(host, R.id.rl_setting_help, UserHelpActivity.class);
		host.untilToast(help.getString(R.string.load_failure));
		// finish only marks the activity; the host's sweep pops it and brings MainActivity back.
		help.finish();
		host.until(MainActivity.class, 5000);

		AboutAliguliActivity about = Flows.open(host, R.id.rl_setting_about, AboutAliguliActivity.class);
		// The failure toast from login would otherwise match at once.
		ShadowToast.reset();
		about.findViewById(R.id.rl_setting_check_update).performClick();
		host.untilToast(about.getString(R.string.check_version_failure));
		FeedbackActivity feedback = Flows.open(host, R.id.rl_setting_feedback, FeedbackActivity.class);
		type(feedback, R.id.et_contact, "me@mail.example");
		type(feedback, R.id.et_desc, "The map is slow.");
		// Feedback gets an error status as well as the error page.
		server.replace("/user/feedback.php", 502, page);
		feedback.findViewById(R.id.public_titlebar_button_right).performClick();
		host.untilToast(feedback.getString(R.string.submit_failure));
	}

	@Test
	public void offersTheNewVersionAtLogin() {
		newVersionOnServer();
		Flows.openLogin(host);
		untilOffer();
		assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("1.1"));
	}

	@Test
	public void theSameVersionIsNotOffered() {
		AboutAliguliActivity about = openAbout(); // the login screen checked first: no offer there
		// The check made at login found no newer version, so no dialog may be showing.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		about.findViewById(R.id.rl_setting_check_update).performClick();
		host.until(new Host.Condition() {
			public boolean met() {
				return host.app.getString(R.string.app_no_update_content).equals(toast());
			}
		}, 10000);
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sendsFeedbackWithAValidContactOnly() {
		openAbout();
		FeedbackActivity feedback = Flows.open(host, R.id.rl_setting_feedback, FeedbackActivity.class);
		type(feedback, R.id.et_contact, "my phone");
		type(feedback, R.id.et_desc, "The map is slow.");
		feedback.findViewById(R.id.public_titlebar_button_right).performClick();
		// Read without stepping: the contact is rejected before any request, and the server
		// records nothing.
		assertEquals(feedback.getString(R.string.feedback_contact_error), toast());
		assertTrue(server.account().feedback().isEmpty());

		type(feedback, R.id.et_contact, "me@mail.example");
		feedback.findViewById(R.id.public_titlebar_button_right).performClick();
		host.until(new Host.Condition() {
			public boolean met() {
				return "Thank you for your feedback.".equals(toast());
			}
		}, 10000);
		assertEquals("me@mail.example", server.account().feedback().get(0).getString("contact"));
		assertEquals("The map is slow.", server.account().feedback().get(0).getString("body"));
		// The server records the sender as "0086" followed by the phone number.
		assertEquals("0086" + Flows.PHONE, server.account().feedback().get(0).getString("user"));
	}

	@Test
	public void readsTheHelpListAndTheContactText() {
		Flows.login(host);
		Flows.openTab(host, 2);
		final UserHelpActivity help = Flows.open(host, R.id.rl_setting_help, UserHelpActivity.class);
		host.until(new Host.Condition() {
			public boolean met() {
				// Waits for both answers: three entries in the list and a non-empty contact text.
				return ((ListView) help.findViewById(R.id.lv_q_a)).getAdapter().getCount() == 3
						&& ((TextView) help.findViewById(R.id.contact)).getText().length() > 0;
			}
		}, 10000);
		ListView list = (ListView) help.findViewById(R.id.lv_q_a);
		// getView with a null convertView builds the first row afresh so its texts can be read.
		assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).contains("How do I add a watch?"));
		assertTrue(((TextView) help.findViewById(R.id.contact)).getText().toString().startsWith("Example Care Ltd."));
		assertTrue(((TextView) help.findViewById(R.id.content)).getText().toString().startsWith("Aliguli keeps you"));
	}

	static String page(HtmlActivity html) {
		// The last URL loaded into the page's WebView.
		return shadowOf((WebView) html.findViewById(R.id.web)).getLastLoadedUrl();
	}

	@Test
	public void opensTheHelpAboutAndTermsPages() {
		AboutAliguliActivity about = openAbout();
		HtmlActivity html = Flows.open(host, R.id.rl_setting_help, HtmlActivity.class);
		// URLs are compared exactly, including the double slash.
		assertEquals("http://api.backend.example//api/help.php?lang=en", page(html));
		html.findViewById(R.id.public_titlebar_image_left).performClick();
		host.until(AboutAliguliActivity.class, 5000);
		html = Flows.open(host, R.id.rl_setting_about, HtmlActivity.class);
		assertEquals("http://api.backend.example//api/about.php?lang=en", page(html));
		assertEquals(about.getString(R.string.about), ((TextView) html.findViewById(R.id.public_titlebar_title)).getText());
	}

	@Test
	public void theTermsPageOpensFromTheRegisterScreen() {
		Flows.openRegister(host);
		HtmlActivity html = Flows.open(host, R.id.tv_declare, HtmlActivity.class);
		assertEquals("http://api.backend.example/api/declare.php?lang=en", page(html));
	}

	@Test
	public void theTaxiPageWaitsForThePhonesLocation() {
		Flows.login(host);
		Flows.openTab(host, 0);
		Flows.tapMenu(host, Flows.menuPosition(host, R.string.car));
		HtmlActivity html = host.until(HtmlActivity.class, 5000);
		// Before any location arrives, the URL carries no coordinates.
		assertFalse(page(html).contains("fromlat="));

		BDLocation location = new BDLocation();
		location.setLatitude(39.9087);
		location.setLongitude(116.3975);
		location.setAddrStr("Beijing");
		// The location arrives as a broadcast; after 200 ms the page URL must hold its latitude,
		// longitude and address, and the assertion message shows the URL on failure.
		host.app.sendBroadcast(new Intent("com.aliguli.ACTION_LOCATION").putExtra("location", location));
		host.run(200);
		assertTrue(page(html), page(html).contains("fromlat=39.9087&fromlng=116.3975&fromaddr=Beijing"));
	}
}
