/*
 * Stands in for the user on the two profile screens and for the system apps those screens call.
 * The avatar tap opens a source menu; pickFromGallery or takePhoto answers the intent it starts,
 * crop finishes the crop screen that follows, and complete or completeUntilLoadingGoes taps Done,
 * so a test calls them in that order. birthday and turn drive the wheel dialog by touch.
 * assertPicture, untilAvatar and assertColor compare pictures by the colour at their centre, with
 * a small tolerance.
 */
package com.xy.aliguli.app.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.soundcloud.android.crop.CropImageActivity;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.dialog.LoadingDialog;
import com.xy.aliguli.app.view.wheel.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * What a user does on the profile screens: the avatar menu, the host's gallery and camera, the crop
 * screen and the birthday wheels.
 */
class Profiles {

	/** A solid square image, as a photo the gallery or the camera hands over. */
	static File image(File file, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// Parent folders are made first, since the camera's output path may not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Taps the avatar and the entry of the source menu with that text. */
	static void chooseSource(Activity screen, String entry) {
		screen.findViewById(R.id.riv_header_image).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		click((ViewGroup) dialog.findViewById(R.id.dialogLayout), entry);
	}

	private static void click(ViewGroup group, String text) {
		// Only direct children are searched, and the first whose text matches exactly is clicked.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				child.performClick();
				return;
			}
		}
		throw new AssertionError("no menu entry " + text);
	}

	/** The host's gallery answers with the image. */
	static void pickFromGallery(Host host, Activity screen, File image) {
		chooseSource(screen, "Choose from gallery");
		Intent pick = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The answer is delivered to the screen's onActivityResult as if the gallery had returned
		// it, carrying a file Uri.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
	}

	/**
	 * The host's media store, as far as starting the camera needs it: for an app targeting API 29 or lower,
	 * Android asks it to scan the file the photo is to be written to, and it answers with the file's Uri.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** The host's camera writes a photo where the app asked and answers OK. */
	static void takePhoto(Host host, Activity screen, int color) throws Exception {
		// The provider must be registered before the tap, because starting the camera calls the
		// media store.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		chooseSource(screen, "Take a photo");
		Intent capture = shadowOf(host.app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written to the path the app put in EXTRA_OUTPUT; the OK result carries no
		// data, so the app has to read that file.
		image(new File(output.getPath()), color);
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** On the crop screen, taps Save or Cancel and waits until the screen is gone. */
	static void crop(final Host host, int button) {
		host.until(CropImageActivity.class, 5000).findViewById(button).performClick();
		host.until(new Host.Condition() {
			public boolean met() {
				// Waiting for the crop screen to leave the top covers both Save and Cancel.
				return !(host.top() instanceof CropImageActivity);
			}
		}, 5000);
	}

	/** Sets the birthday on the wheels and confirms it. */
	static void birthday(Activity screen, int year, int month, int day) {
		screen.findViewById(R.id.ll_date).performClick();
		// Wheel items are offsets: years count from 1935, and months and days from 0, so year
		// 1980, month 12, day 25 turn to items 45, 11 and 24. The day is set last, since its wheel
		// follows the month and year.
		turn((WheelView) screen.findViewById(R.id.years), year - 1935);
		turn((WheelView) screen.findViewById(R.id.months), month - 1);
		turn((WheelView) screen.findViewById(R.id.day), day - 1);
		screen.findViewById(R.id.confirm).performClick();
	}

	/** Taps Done and waits for the saved screen to close. */
	static void complete(final Host host, final Activity screen) {
		screen.findViewById(R.id.public_titlebar_button_right).performClick();
		host.until(new Host.Condition() {
			public boolean met() {
				// Any other activity on top counts as closed; the 10 s allow for the upload and
				// the save.
				return host.top() != screen;
			}
		}, 10000);
	}

	/** From now on the server refuses each picture, as it may, with a non-zero status. */
	static void refusePictures(StubServer server) {
		JSONObject refusal = new JSONObject();
		refusal.put("status", 1);
		refusal.put("content", "The picture could not be saved.");
		// HTTP 200 with status 1: the request itself succeeds, but its body reports a failure.
		server.replace("/user/upload.php", 200, refusal.toJSONString());
	}

	/** Taps Done and waits for the loading it shows to go, while the screen stays. */
	static void completeUntilLoadingGoes(Host host, Activity screen) {
		screen.findViewById(R.id.public_titlebar_button_right).performClick();
		// The dialog is taken right after the tap, so the click itself must show the loading.
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		host.until(new Host.Condition() {
			public boolean met() {
				return !loading.isShowing();
			}
		}, 10000);
		assertSame(screen, host.top());
	}

	/** Drags the wheel with a finger, slowly, until the item is in the middle. */
	static void turn(WheelView wheel, int item) {
		// The per-item height is cut to whole pixels before multiplying: at density 1.5 it is 54
		// px, so going from item 0 to item 45 drags 2430 px.
		int dy = (item - wheel.getCurrentItem()) * (int) (36 * wheel.getResources().getDisplayMetrics().density);
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 2000, 0));
		// The finger moves up by dy for later items, over a full second, and lifts where it
		// stopped, so the drag is slow and the wheel settles on the item.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, 2000 - dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 2000 - dy, 0));
	}

	/** Asserts the picture is 100x100 and, in its centre, about the colour (the crop saves JPEG). */
	static void assertPicture(int color, byte[] bytes) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(100, bitmap.getWidth());
		assertEquals(100, bitmap.getHeight());
		assertColor(color, bitmap.getPixel(50, 50));
	}

	/** Runs until the screen's avatar, as drawn, shows about the colour in its centre. */
	static void untilAvatar(Host host, Activity screen, final int color) {
		final ImageView avatar = (ImageView) screen.findViewById(R.id.riv_header_image);
		host.until(new Host.Condition() {
			public boolean met() {
				// Drawing the avatar captures what is actually shown, including any rounding or
				// scaling the view applies.
				Bitmap drawn = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
				avatar.draw(new Canvas(drawn));
				try {
					assertColor(color, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
					return true;
				} catch (AssertionError notYet) {
					return false;
				}
			}
		}, 10000);
	}

	static void assertColor(int expected, int actual) {
		// Alpha is ignored, and the sum of the three channel gaps must stay under 24: blue (0, 0,
		// 255) against (3, 2, 250) gives 10 and passes.
		int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(Integer.toHexString(actual), diff < 24);
	}
}
