package com.xy.aliguli.app.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.aliguli.app.Flows;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.WithServer;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.adapter.ChatMessageAdapter;
import com.xy.aliguli.app.db.MessageDao;
import com.xy.aliguli.app.entity.MessageEntity;
import com.xy.aliguli.app.media.AudioController;
import com.xy.aliguli.app.net.MinaClient;
import com.xy.aliguli.app.net.MinaClientHandler;
import com.xy.aliguli.app.view.pulltorefresh.library.PullToRefreshListView;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import stubserver.StubServer;

/**
 * The oral tab: two carers of one watch. The app is the first (Flows' seeded account); the second
 * is an ImPeer on the same stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest extends WithServer {

	static final String ME = "0086" + Flows.PHONE;
	static final String OTHER = "008613900000000";
	/** What the microphone "hears": an AMR header and a few silent frames. */
	static final byte[] VOICE = "#!AMR\n\u003c\u0000\u0000\u0000\u003c\u0000\u0000\u0000".getBytes();

	ImPeer peer;
	MainActivity main;
	View oral;

	@Before
	public void setUp() throws Exception {
		server.account().add(OTHER, Flows.PASSWORD);
		server.device().join(OTHER, Flows.WATCH);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		AudioController.getInstance().setPlayer(null);
		peer = new ImPeer(OTHER, host);
		main = Flows.login(host);
	}

	@After
	@Override
	public void tearDown() throws Exception {
		super.tearDown();
		peer.close();
	}

	@Test
	public void sendVoiceMessage() throws Exception {
		openOral();
		record(1500);
		String relayed = peer.await("groupchat$", host);
		assertTrue(relayed, relayed.contains("$" + OTHER + "$IMEI=" + Flows.WATCH + "$from=" + ME + "$TIMELENGTH=1$"));
		String url = relayed.split("URL=")[1].split("\\$")[0];
		assertArrayEquals(VOICE, server.media().file(url).bytes);
		// the server acked it: heartbeats do not mark it failed
		heartbeats();
		assertEquals(1, adapter().getCount());
		assertEquals(View.GONE, row(0).findViewById(R.id.status).getVisibility());
		assertEquals("1''", ((TextView) row(0).findViewById(R.id.tv_desc)).getText().toString());
	}

	@Test
	public void receiveAndPlayVoiceMessage() throws Exception {
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(proximity).setMaximumRange(5f);
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(proximity);
		openOral();
		String msgId = peerSends(3);
		host.until(() -> adapter().getCount() == 1, 15000);
		host.until(() -> server.im().received().contains("groupchat$" + msgId + "$" + ME + "$ACK=200$$"), 5000);
		MessageEntity message = (MessageEntity) adapter().getItem(0);
		assertArrayEquals(VOICE, Files.readAllBytes(new File(message.getLocalFilepath()).toPath()));
		assertEquals(OTHER, ((TextView) row(0).findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.status).getVisibility());
		host.until(() -> AudioController.getInstance().isPlaying(), 5000); // the notification tone

		row(0).findViewById(R.id.rl_chat_content_layout).performClick();
		host.run(100);
		assertTrue(AudioController.getInstance().isPlaying());
		assertEquals(DataSource.toDataSource(message.getLocalFilepath()),
				shadowOf(AudioController.getInstance().getPlayer()).getDataSource());
		assertEquals(View.GONE, row(0).findViewById(R.id.status).getVisibility());
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(proximity).setValues(new float[] { 0f }).setTimestamp(1).build());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(proximity).setValues(new float[] { 5f }).setTimestamp(2).build());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		// away from the ear the lock screen is back (the host keeps one keyguard state for all locks)
		assertTrue(shadowOf(((KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test")).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, message.getPlayState());
	}

	@Test
	public void voiceFromAMovedFileHostIsFetchedByItsSignedUrl() throws Exception {
		server.media().moved = true;
		openOral();
		String msgId = peerSends(3);
		host.until(() -> adapter().getCount() == 1, 15000);
		host.until(() -> server.im().received().contains("groupchat$" + msgId + "$" + ME + "$ACK=200$$"), 5000);
		MessageEntity message = (MessageEntity) adapter().getItem(0);
		assertArrayEquals(VOICE, Files.readAllBytes(new File(message.getLocalFilepath()).toPath()));
	}

	@Test
	public void failedSendShowsAndResends() throws Exception {
		openOral();
		server.im().ackGroupchat = false;
		record(1500);
		String first = peer.await("groupchat$", host);
		heartbeats();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.status).getVisibility());
		assertEquals(5, ((MessageEntity) adapter().getItem(0)).getMsgState());

		server.im().ackGroupchat = true;
		row(0).findViewById(R.id.rl_chat_content_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((LinearLayout) dialog.findViewById(R.id.dialogLayout)).getChildAt(0).performClick();
		host.until(() -> peer.all("groupchat$").size() == 2, 15000);
		assertEquals(first.split("\\$")[1], peer.all("groupchat$").get(1).split("\\$")[1]);
		heartbeats();
		assertEquals(View.GONE, row(0).findViewById(R.id.status).getVisibility());
		assertEquals(0, ((MessageEntity) MessageDao.getInstance(host.app).getMessagePage(Flows.WATCH, 10, 1, ME).get(0)).getMsgState());
	}

	@Test
	public void anErrorPageForTheUploadMarksTheMessageFailed() throws Exception {
		openOral();
		server.replace("/media/upload.php", 200, StubServer.ERROR_PAGE);
		record(1500);
		host.until(() -> ((MessageEntity) adapter().getItem(0)).getMsgState() == 5, 10000);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.status).getVisibility());
	}

	@Test
	public void recordRules() throws Exception {
		openOral();
		View button = oral.findViewById(R.id.btn_sound_down);
		// under a second: refused
		touch(button, MotionEvent.ACTION_DOWN, 100, 30);
		touch(button, MotionEvent.ACTION_UP, 100, 30);
		assertEquals(main.getString(R.string.oral_message_under_time),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_contant)).getText().toString());
		// slid straight up, as the tip says: cancelled
		touch(button, MotionEvent.ACTION_DOWN, 100, 30);
		speak();
		host.run(1200);
		touch(button, MotionEvent.ACTION_MOVE, 100, -40);
		touch(button, MotionEvent.ACTION_UP, 100, -40);
		// held to the 20 s cap: the countdown runs out and the message goes by itself
		touch(button, MotionEvent.ACTION_DOWN, 100, 30);
		speak();
		heldFor(18500);
		host.until(() -> peer.find("groupchat$") != null, 5000);
		assertEquals("00:00", ((TextView) oral.findViewById(R.id.tv_recording_time)).getText().toString());
		touch(button, MotionEvent.ACTION_UP, 100, 30);
		host.run(500);
		assertEquals(1, adapter().getCount());
		assertTrue(peer.find("groupchat$").contains("$TIMELENGTH=20$"));
		assertEquals(1, peer.all("groupchat$").size());
	}

	@Test
	public void pullLoadsOlderMessages() throws Exception {
		for (int i = 0; i < 12; i++) {
			peerSends(2);
		}
		host.until(() -> MessageDao.getInstance(host.app).getMessagePage(Flows.WATCH, 20, 1, ME).size() == 12, 20000);
		openOral();
		host.until(() -> adapter().getCount() == 10, 5000);
		PullToRefreshListView plv = (PullToRefreshListView) oral.findViewById(R.id.plv_datalist);
		plv.getRefreshableView().setSelection(0);
		host.run(200);
		touch(plv, MotionEvent.ACTION_DOWN, 50, 20);
		touch(plv, MotionEvent.ACTION_MOVE, 50, 200);
		touch(plv, MotionEvent.ACTION_MOVE, 50, 400);
		touch(plv, MotionEvent.ACTION_UP, 50, 400);
		host.until(() -> adapter().getCount() == 12, 5000);
	}

	@Test
	public void clearHistory() throws Exception {
		openOral();
		peerSends(2);
		host.until(() -> adapter().getCount() == 1, 15000);
		oral.findViewById(R.id.public_titlebar_button_right).performClick();
		oral.findViewById(R.id.clean).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((LinearLayout) dialog.findViewById(R.id.dialogLayout)).getChildAt(0).performClick();
		assertEquals(0, adapter().getCount());
		assertTrue(MessageDao.getInstance(host.app).getMessagePage(Flows.WATCH, 10, 1, ME).isEmpty());
	}

	@Test
	public void playingIconAnimates() throws Exception {
		openOral();
		peerSends(2);
		peerSends(2);
		host.until(() -> adapter().getCount() == 2, 15000);
		// the first plays while the second, bound after it, does not
		row(0).findViewById(R.id.rl_chat_content_layout).performClick();
		assertFramesRun(0, "chat_voice_getting_f");
		record(1500);
		peer.await("groupchat$", host);
		heartbeats();
		row(2).findViewById(R.id.rl_chat_content_layout).performClick();
		assertFramesRun(2, "chatto_voice_playing_f");
	}

	// ---- what the user does

	void openOral() {
		// Robolectric's TabHost shadow keeps the tab buttons out of the TabWidget: select the tab as a tap does
		main.tabHost.setCurrentTab(1);
		host.until(() -> oralFragment() != null && oralFragment().getView() != null, 5000);
		host.run(300);
		oral = oralFragment().getView();
	}

	android.support.v4.app.Fragment oralFragment() {
		return main.getSupportFragmentManager().findFragmentByTag("OralMessageFragment");
	}

	/** Holds the talk button for the time, as the microphone fills the recorder's file, and lets go. */
	void record(long millis) throws Exception {
		View button = oral.findViewById(R.id.btn_sound_down);
		touch(button, MotionEvent.ACTION_DOWN, 100, 30);
		speak();
		host.run(millis);
		touch(button, MotionEvent.ACTION_UP, 100, 30);
	}

	void speak() throws Exception {
		Field field = AudioController.class.getDeclaredField("recorder");
		field.setAccessible(true);
		String path = shadowOf((MediaRecorder) field.get(AudioController.getInstance())).getOutputPath();
		Files.write(new File(path).toPath(), VOICE);
	}

	/** The other carer uploads a voice file and sends it to the group; returns its message id. */
	String peerSends(long seconds) throws Exception {
		String url = server.media().store("http://api.voiceboard.example", VOICE, "audio/amr");
		String msgId = String.valueOf(System.nanoTime());
		peer.send("groupchat$" + msgId + "$" + OTHER + "$IMEI=" + Flows.WATCH + "$TIMELENGTH=" + seconds + "$URL=" + url
				+ "$TIMESTAMP=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "$$");
		return msgId;
	}

	/** Two idle periods of the IM link: the app sends two heartbeats and gets the server's replies. */
	void heartbeats() throws Exception {
		Field field = MinaClient.class.getDeclaredField("session");
		field.setAccessible(true);
		IoSession session = (IoSession) field.get(MinaClient.getInstance(host.app));
		for (int i = 0; i < 2; i++) {
			MinaClientHandler.getInstance(host.app).sessionIdle(session, IdleStatus.READER_IDLE);
			host.run(400);
		}
	}

	static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	ChatMessageAdapter adapter() {
		ListView list = ((PullToRefreshListView) oral.findViewById(R.id.plv_datalist)).getRefreshableView();
		return (ChatMessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	View row(int position) {
		return adapter().getView(position, null, null);
	}

	/** The playing row's icon, as the list shows it, goes through its frames 1, 2, 3 and on. */
	void assertFramesRun(int position, String frame) {
		ListView list = ((PullToRefreshListView) oral.findViewById(R.id.plv_datalist)).getRefreshableView();
		String seen = "";
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			host.step();
			View row = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
			String tag = String.valueOf(row.findViewById(R.id.chating_item_sound_icon).getTag());
			if (!seen.endsWith(tag + " ")) {
				seen += tag + " ";
			}
		}
		assertTrue(seen, seen.contains(frame + "1 " + frame + "2 " + frame + "3 " + frame + "1 " + frame + "2 "));
	}

	/** Moves the start of the recording back, as if the button had been held that long already. */
	void heldFor(long millis) throws Exception {
		Field field = oralFragment().getClass().getDeclaredField("recordStartTime");
		field.setAccessible(true);
		field.setLong(oralFragment(), System.currentTimeMillis() - millis);
	}
}
