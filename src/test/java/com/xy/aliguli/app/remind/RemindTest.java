package com.xy.aliguli.app.remind;

import static com.xy.aliguli.app.Host.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.activity.RemindListActivity;
import com.xy.aliguli.app.activity.RemindOnceActivity;
import com.xy.aliguli.app.activity.RemindRepeatActivity;
import com.xy.aliguli.app.db.RemindDao;
import com.xy.aliguli.app.entity.RemindEntity;
import com.xy.aliguli.app.media.AudioController;
import com.xy.aliguli.app.view.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Reminders from the home menu: the list the watch holds, a one-time and a repeating voice reminder,
 * edit, switch and delete; the server answers for the watch and keeps what it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindTest extends WithServer {

	static final String OTHER = "008613900000000";
	/** What the microphone "hears": an AMR header and silent frames. */
	static final byte[] VOICE = "#!AMR\n\u003c\u0000\u0000\u0000".getBytes();
	static final byte[] VOICE2 = "#!AMR\n\u003c\u0000\u0000\u0000\u003c\u0000\u0000\u0000".getBytes();

	MainActivity main;

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		main = Flows.login(host);
	}

	@Test
	public void listShowsTheRemindersTheWatchHolds() throws Exception {
		String url = server.media().store("http://api.app-host.example", VOICE, "audio/amr");
		seed("101", "ACTION=1$TIME=8:30$URL=" + url + "$NOTE=Pills$WEEK=0,2");
		seed("102", "ACTION=2$TIME=9:5$URL=" + url + "$NOTE=$DATE=2030-1-2");
		RemindListActivity list = openList(2);

		assertEquals("[8:30, Pills Monday,Wednesday]", Host.texts(row(list, 0)).toString());
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.remind_switch)).isChecked());
		assertEquals("[9:5, 2030-1-2]", Host.texts(row(list, 1)).toString());
		assertFalse(((CheckBox) row(list, 1).findViewById(R.id.remind_switch)).isChecked());
		// the voice is fetched for playing and editing
		voiceArrives(entity(list, 0));

		seed("103", "ACTION=1$TIME=7:0$URL=" + url + "$NOTE=$WEEK=6");
		list.findViewById(R.id.public_titlebar_button_right).performClick();
		untilRows(list, 3);
	}

	@Test
	public void addOneTimeReminder() throws Exception {
		RemindListActivity list = openList(0);
		RemindOnceActivity once = open(list, R.id.remind_add_once, RemindOnceActivity.class);
		drag(once.findViewById(R.id.years), 1);
		View button = once.findViewById(R.id.recording_btn);
		String first = record(button, VOICE);
		assertEquals(View.GONE, button.getVisibility());
		once.findViewById(R.id.play).performClick();
		assertTrue(AudioController.getInstance().isPlaying());
		once.findViewById(R.id.delete).performClick();
		host.run(50);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(View.GONE, once.findViewById(R.id.rl_record).getVisibility());
		String second = record(button, VOICE2);
		once.findViewById(R.id.play).performClick();
		// the new clip plays, not the deleted one
		assertTrue(AudioController.getInstance().isPlaying());
		assertEquals(DataSource.toDataSource(second), shadowOf(AudioController.getInstance().getPlayer()).getDataSource());
		((EditText) once.findViewById(R.id.remark)).setText("Doctor");
		Calendar now = Calendar.getInstance();
		String date = (now.get(Calendar.YEAR) + 1) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
		String time = item(once, R.id.hour) + ":" + item(once, R.id.minute);

		once.findViewById(R.id.public_titlebar_button_right).performClick();
		host.until(RemindListActivity.class, 15000);
		untilRows(list, 1);
		Map<String, String> sent = body(entity(list, 0).getMsgId());
		assertEquals("1", sent.get("ACTION"));
		assertEquals(date, sent.get("DATE"));
		assertEquals(time, sent.get("TIME"));
		assertEquals("Doctor", sent.get("NOTE"));
		assertArrayEquals(VOICE2, server.media().file(sent.get("URL")).bytes);
		assertFalse(new File(first).exists());
		assertTrue(new File(second).exists());
	}

	@Test
	public void addRepeatingReminder() throws Exception {
		RemindListActivity list = openList(0);
		RemindRepeatActivity repeat = open(list, R.id.remind_add_repeat, RemindRepeatActivity.class);
		assertEquals("Every day", text(repeat, R.id.repeat));
		drag(repeat.findViewById(R.id.hour), 1);
		repeat.findViewById(R.id.rl_repeat).performClick();
		Dialog days = ShadowDialog.getLatestDialog();
		days.findViewById(R.id.saturday).performClick();
		days.findViewById(R.id.sunday).performClick();
		days.findViewById(R.id.confirm).performClick();
		host.run(50);
		assertEquals("Monday,Tuesday,Wednesday,Thursday,Friday", text(repeat, R.id.repeat));
		record(repeat.findViewById(R.id.btn_sound_down), VOICE);
		((EditText) repeat.findViewById(R.id.remark)).setText("Walk");
		String time = item(repeat, R.id.hour) + ":" + item(repeat, R.id.minute);

		repeat.findViewById(R.id.public_titlebar_button_right).performClick();
		host.until(RemindListActivity.class, 15000);
		untilRows(list, 1);
		Map<String, String> sent = body(entity(list, 0).getMsgId());
		assertEquals("1", sent.get("ACTION"));
		assertEquals("0,1,2,3,4", sent.get("WEEK"));
		assertEquals(time, sent.get("TIME"));
		assertEquals("Walk", sent.get("NOTE"));
		assertArrayEquals(VOICE, server.media().file(sent.get("URL")).bytes);
	}

	@Test
	public void editReminder() throws Exception {
		seed("201", "ACTION=1$TIME=8:30$URL=" + server.media().store("http://api.app-host.example", VOICE, "audio/amr")
				+ "$NOTE=Pills$WEEK=1,3");
		RemindListActivity list = openList(1);
		voiceArrives(entity(list, 0));
		ListView rows = (ListView) list.findViewById(R.id.remind_list);
		rows.performItemClick(row(list, 0), 0, 0);
		RemindRepeatActivity repeat = host.until(RemindRepeatActivity.class, 5000);
		assertEquals("Tuesday,Thursday", text(repeat, R.id.repeat));
		assertEquals("Pills", text(repeat, R.id.remark));
		drag(repeat.findViewById(R.id.minute), 2);

		repeat.findViewById(R.id.public_titlebar_button_right).performClick();
		host.until(RemindListActivity.class, 15000);
		host.until(() -> rows.getCount() == 1 && "8:32".equals(entity(list, 0).getTime()), 15000);
		Map<String, String> sent = body("201");
		assertEquals("8:32", sent.get("TIME"));
		assertEquals("1,3", sent.get("WEEK"));
		assertEquals(1, server.im().reminders(Flows.WATCH).size());
	}

	@Test
	public void switchReminderOffAndOn() throws Exception {
		seed("301", "ACTION=1$TIME=8:30$URL=x$NOTE=$WEEK=0");
		RemindListActivity list = openList(1);
		CheckBox box = (CheckBox) row(list, 0).findViewById(R.id.remind_switch);
		box.performClick();
		host.until(() -> "2".equals(body("301").get("ACTION")), 5000);
		assertEquals("2", stored("301").getAction());
		box.performClick();
		host.until(() -> "1".equals(body("301").get("ACTION")), 5000);
		assertEquals("1", stored("301").getAction());
	}

	@Test
	public void deleteReminder() throws Exception {
		seed("401", "ACTION=1$TIME=8:30$URL=x$NOTE=$WEEK=0");
		seed("402", "ACTION=1$TIME=9:30$URL=x$NOTE=$WEEK=1");
		RemindListActivity list = openList(2);
		ListView rows = (ListView) list.findViewById(R.id.remind_list);
		String msgId = entity(list, 0).getMsgId();
		rows.getOnItemLongClickListener().onItemLongClick(rows, row(list, 0), 0, 0);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(0);
		host.until(() -> server.im().reminders(Flows.WATCH).size() == 1, 5000);
		assertNull(body(msgId));
		assertEquals(1, rows.getAdapter().getCount());
		assertNull(stored(msgId));
	}

	@Test
	public void atMostTenReminders() throws Exception {
		for (int i = 0; i < 10; i++) {
			seed("50" + i, "ACTION=1$TIME=8:" + i + "$URL=x$NOTE=$WEEK=0");
		}
		RemindListActivity list = openList(10);
		for (int id : new int[] { R.id.remind_add_once, R.id.remind_add_repeat }) {
			list.findViewById(id).performClick();
			host.run(100);
			assertEquals("You can have at most 10 reminders", toast());
			assertTrue(host.top() == list);
		}
	}

	@Test
	public void oneTimeReminderInThePastIsRefused() throws Exception {
		RemindListActivity list = openList(0);
		RemindOnceActivity once = open(list, R.id.remind_add_once, RemindOnceActivity.class);
		record(once.findViewById(R.id.recording_btn), VOICE);
		drag(once.findViewById(R.id.years), -1);
		once.findViewById(R.id.public_titlebar_button_right).performClick();
		host.run(300);
		assertEquals("This time has already passed", toast());
		assertTrue(host.top() == once);
		assertTrue(server.im().reminders(Flows.WATCH).isEmpty());
	}

	@Test
	public void weekStringFromRepeatDialog() throws Exception {
		RemindRepeatActivity repeat = open(openList(0), R.id.remind_add_repeat, RemindRepeatActivity.class);
		repeat.findViewById(R.id.rl_repeat).performClick();
		Dialog days = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday,
				R.id.saturday, R.id.sunday }) {
			days.findViewById(id).performClick();
		}
		days.findViewById(R.id.confirm).performClick();
		assertEquals("Please choose at least one day", toast());
		assertTrue(days.isShowing());
		days.findViewById(R.id.sunday).performClick();
		days.findViewById(R.id.wednesday).performClick();
		days.findViewById(R.id.monday).performClick();
		assertTrue(((CheckBox) days.findViewById(R.id.wednesday_cb)).isChecked());
		days.findViewById(R.id.confirm).performClick();
		host.run(50);
		assertFalse(days.isShowing());
		assertEquals("Monday,Wednesday,Sunday", text(repeat, R.id.repeat));
	}

	@Test
	public void expiredOneTimeReminderIsTurnedOffAndReopens() throws Exception {
		seed("601", "ACTION=1$TIME=8:0$URL=x$NOTE=$DATE=2020-1-1");
		RemindListActivity list = openList(1);
		CheckBox box = (CheckBox) row(list, 0).findViewById(R.id.remind_switch);
		assertFalse(box.isChecked());
		assertEquals("2", stored("601").getAction());

		box.performClick();
		assertFalse(box.isChecked());
		assertEquals("This time has already passed", toast());
		RemindOnceActivity once = host.until(RemindOnceActivity.class, 5000);
		assertEquals("601", ((RemindEntity) once.getIntent().getSerializableExtra("remind")).getMsgId());
		assertEquals(2020 - 1935, ((WheelView) once.findViewById(R.id.years)).getCurrentItem());
		assertEquals(8, ((WheelView) once.findViewById(R.id.hour)).getCurrentItem());
	}

	@Test
	public void aSlideUpCancelsTheRecordingAndTheNextPressRecords() throws Exception {
		RemindListActivity list = openList(0);
		RemindOnceActivity once = open(list, R.id.remind_add_once, RemindOnceActivity.class);
		View button = once.findViewById(R.id.recording_btn);
		record(button, VOICE, -100);
		assertEquals(View.VISIBLE, button.getVisibility());
		record(button, VOICE);
		assertEquals(View.GONE, button.getVisibility());
		once.finish();
		RemindRepeatActivity repeat = open(list, R.id.remind_add_repeat, RemindRepeatActivity.class);
		record(repeat.findViewById(R.id.btn_sound_down), VOICE, -100);
		assertEquals(View.GONE, repeat.findViewById(R.id.rl_record).getVisibility());
		record(repeat.findViewById(R.id.btn_sound_down), VOICE);
		assertEquals(View.VISIBLE, repeat.findViewById(R.id.rl_record).getVisibility());
	}

	@Test
	public void aRefusedUploadEndsTheWaitWithAMessage() throws Exception {
		JSONObject refusal = new JSONObject();
		refusal.put("status", 1);
		refusal.put("content", "The disk is full.");
		server.replace("/media/upload.php", 200, refusal.toJSONString());
		RemindListActivity list = openList(0);
		RemindRepeatActivity repeat = open(list, R.id.remind_add_repeat, RemindRepeatActivity.class);
		record(repeat.findViewById(R.id.btn_sound_down), VOICE);
		repeat.findViewById(R.id.public_titlebar_button_right).performClick();
		host.untilToast("Submit failed");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(host.top() == repeat);
		repeat.finish();

		ShadowToast.reset();
		RemindOnceActivity once = open(list, R.id.remind_add_once, RemindOnceActivity.class);
		drag(once.findViewById(R.id.years), 1);
		record(once.findViewById(R.id.recording_btn), VOICE);
		once.findViewById(R.id.public_titlebar_button_right).performClick();
		host.untilToast("Submit failed");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(host.top() == once);
		assertTrue(server.im().reminders(Flows.WATCH).isEmpty());
	}

	@Test
	public void theScreenStaysLitNearTheEarAndTheLockScreenComesBackAway() throws Exception {
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(proximity).setMaximumRange(5);
		SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(proximity);
		open(openList(0), R.id.remind_add_repeat, RemindRepeatActivity.class);
		// nothing near, as the phone mostly lies: the lock screen stays on (the host keeps one keyguard state for all locks)
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 5 }).build());
		assertTrue(shadowOf(((KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test")).isEnabled());
		// at the ear, then away again
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0 }).build());
		PowerManager.WakeLock lit = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lit.isHeld());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 5 }).build());
		assertFalse(lit.isHeld());
		assertTrue(shadowOf(((KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test")).isEnabled());
	}

	/** From the home menu's reminder entry, once the watch and the IM link are there; waits for the rows. */
	RemindListActivity openList(int rows) {
		// Robolectric's TabHost shadow keeps the tab buttons out of the TabWidget: select the tab as a tap does
		main.tabHost.setCurrentTab(0);
		// the menu entry works once the home knows the user is the watch's admin
		host.until(() -> ((BaseApplication) host.app).getOldInfo() != null
				&& "1".equals(((BaseApplication) host.app).getOldInfo().getAdmin())
				&& server.im().isOnline("0086" + Flows.PHONE)
				&& main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView() != null, 15000);
		Flows.tapMenu(host, Flows.menuPosition(host, R.string.main_menu_remind));
		RemindListActivity list = host.until(RemindListActivity.class, 5000);
		untilRows(list, rows);
		return list;
	}

	void untilRows(RemindListActivity list, int rows) {
		// the list's loading dialog closes when the server's answer is bound
		host.until(() -> ((ListView) list.findViewById(R.id.remind_list)).getCount() == rows
				&& !ShadowDialog.getLatestDialog().isShowing(), 15000);
	}

	<T extends Activity> T open(RemindListActivity list, int button, Class<T> cls) {
		list.findViewById(button).performClick();
		return host.until(cls, 5000);
	}

	static View row(RemindListActivity list, int i) {
		ListView rows = (ListView) list.findViewById(R.id.remind_list);
		return rows.getAdapter().getView(i, null, rows);
	}

	static RemindEntity entity(RemindListActivity list, int i) {
		return (RemindEntity) ((AdapterView<?>) list.findViewById(R.id.remind_list)).getAdapter().getItem(i);
	}

	void voiceArrives(RemindEntity entity) {
		host.until(() -> {
			try {
				return new File(entity.getLocalUrl()).length() == VOICE.length;
			} catch (Exception e) {
				return false;
			}
		}, 5000);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int item(Activity activity, int id) {
		return ((WheelView) activity.findViewById(id)).getCurrentItem();
	}

	/** Holds the record button for over a second while the microphone fills the recorder's file; returns the file. */
	String record(View button, byte[] voice) throws Exception {
		return record(button, voice, 0);
	}

	/** As record, the finger sliding by dy (up if negative) before it lets go. */
	String record(View button, byte[] voice, float dy) throws Exception {
		touch(button, MotionEvent.ACTION_DOWN, 0);
		Field field = AudioController.class.getDeclaredField("recorder");
		field.setAccessible(true);
		String path = shadowOf((MediaRecorder) field.get(AudioController.getInstance())).getOutputPath();
		Files.write(new File(path).toPath(), voice);
		host.run(1200);
		if (dy != 0) {
			touch(button, MotionEvent.ACTION_MOVE, dy);
		}
		touch(button, MotionEvent.ACTION_UP, dy);
		host.run(50);
		return path;
	}

	static void touch(View view, int action, float dy) {
		long t = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(t, t, action, 20, 20 + dy, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger moves the wheel up by the items (down if negative), pausing before it lets go. */
	static void drag(View wheel, int items) {
		float height = 36 * wheel.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		float y = 200, to = 200 - items * height;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 20, to, 0));
	}

	/** Another carer's phone sets a reminder on the watch over the IM link. */
	void seed(String msgId, String fields) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", Integer.getInteger("stub.im.port", 9988))) {
			OutputStream out = socket.getOutputStream();
			out.write(("alarm$" + msgId + "$" + OTHER + "$IMEI=" + Flows.WATCH + "$" + fields + "$$\n").getBytes("UTF-8"));
			out.flush();
			host.until(() -> body(msgId) != null, 5000);
		}
	}

	/** The fields of the reminder the server holds for the watch, or null. */
	Map<String, String> body(String msgId) {
		for (JSONObject reminder : server.im().reminders(Flows.WATCH)) {
			if (msgId.equals(reminder.getString("msgid"))) {
				Map<String, String> fields = new HashMap<String, String>();
				for (String field : reminder.getString("msgbody").split("\\$")) {
					fields.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
				}
				return fields;
			}
		}
		return null;
	}

	RemindEntity stored(String msgId) {
		for (Object entity : RemindDao.getInstance(host.app).queryReminds(OTHER, Flows.WATCH)) {
			if (msgId.equals(((RemindEntity) entity).getMsgId())) {
				return (RemindEntity) entity;
			}
		}
		return null;
	}
}
