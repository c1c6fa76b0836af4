/*
 * Compares the builder's outgoing texts with the exact strings the server expects, and checks its
 * parsing of an incoming groupchat voice message. Outgoing texts take the form
 * command$serial$user, followed by KEY=VALUE fields separated by "$" and a closing "$$". Parsing
 * returns a MessageEntity, or null when the text is not a well-formed groupchat.
 */
package com.xy.aliguli.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.xy.aliguli.app.entity.MessageEntity;
import com.xy.aliguli.app.net.ProtocolMessageBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The IM messages the app writes, and the voice message it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolMessageBuilderTest {

	private final ProtocolMessageBuilder builder = new ProtocolMessageBuilder();

	@Test
	public void buildsTheMessagesTheServerReads() {
		// The login text includes the device's manufacturer and model from Build, so the expected
		// string is built the same way.
		assertEquals("login$1$0086138$USERTYPE=0$PHONETYPE=" + Build.MANUFACTURER + " " + Build.MODEL + "$$",
				builder.buildLoginMessage("1", "0086138"));
		assertEquals("heartbeat$2$0086138$android$$", builder.buildHeartbeatMessage("2", "0086138"));
		assertEquals("groupchat$m1$0086138$IMEI=860$TIMELENGTH=4$URL=http://h/f.php?id=1$TIMESTAMP=t$$",
				builder.buildGroupChatMessage("m1", "0086138", "860", 4, "http://h/f.php?id=1", "t"));
		assertEquals("getstate$3$0086138$USER=860$$", builder.buildGetStateMessage("3", "0086138", "860"));
		// setsys writes only the fields it is given: a volume with a null datetime yields only
		// VOL, and an empty volume with a datetime yields only DATETIME.
		assertEquals("setsys$4$0086138$IMEI=860$VOL=5$$", builder.buildSetSysMessage("4", "0086138", "860", "5", null));
		assertEquals("setsys$4$0086138$IMEI=860$DATETIME=20261215-103000$$",
				builder.buildSetSysMessage("4", "0086138", "860", "", "20261215-103000"));
		// The timestamp depends on the clock, so it is only checked to be a positive number.
		assertTrue(Long.parseLong(builder.currentTimestamp()) > 0);
	}

	@Test
	public void parsesAnIncomingVoiceMessage() {
		// The user id comes from the "from" field, not from the sender after the serial, and
		// comeFlag 1 marks the message as incoming.
		MessageEntity message = builder.parseGroupChatMessage(
				"groupchat$m9$0086139$IMEI=860$from=0086137$TIMELENGTH=6$URL=http://h/media/file.php?id=7$TIMESTAMP=2026-12-15 10:00$$");
		assertEquals("m9", message.getMsgId());
		assertEquals("860", message.getGroupId());
		assertEquals("0086137", message.getUserId());
		assertEquals(6, message.getTimeLength());
		assertEquals("http://h/media/file.php?id=7", message.getDownloadUrl());
		assertEquals(1, message.getComeFlag());

		// a URL with several parameters is kept whole
		assertEquals("http://h/media/file.php?id=7&type=amr&v=2", builder.parseGroupChatMessage(
				"groupchat$m9$0086139$IMEI=860$TIMELENGTH=6$URL=http://h/media/file.php?id=7&type=amr&v=2$TIMESTAMP=t$$").getDownloadUrl());

		// A TIMELENGTH that is not a number, or a command other than groupchat, gives null rather
		// than an exception.
		assertNull(builder.parseGroupChatMessage("groupchat$m9$u$TIMELENGTH=six$$"));
		assertNull(builder.parseGroupChatMessage("heartbeat$1$u$ACK=200$$"));
	}
}
