/*
 * Tests the MINA text codec and the client handler on the IM link. The decoder is fed chunks
 * through a ProtocolCodecSession marked as a stream transport, so partial reads accumulate until
 * the buffered text ends in "$$" and then come out as one string; the encoder appends a newline to
 * each outgoing message. The handler splits one received string at each "$$", broadcasts each
 * reply once, and resets the missed-heartbeat counter when a heartbeat reply appears anywhere in
 * the batch. A last test checks that the receiver registry unregisters by class.
 */
package com.xy.aliguli.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.xy.aliguli.app.Host;
import com.xy.aliguli.app.net.MessageMarker;
import com.xy.aliguli.app.net.MinaClientHandler;
import com.xy.aliguli.app.net.ReceiverRegistry;
import com.xy.aliguli.app.net.TextLineCodecFactory;

import org.apache.mina.common.DefaultTransportMetadata;
import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The IM link's framing: the server's text is released only once it ends in "$$"; the app's text goes out with a newline.
 */
@RunWith(RobolectricTestRunner.class)
public class ImFramingTest {

	/**
	 * Factory and session are shared within a test; the decoding test relies on text buffered by
	 * one read still being there for the next.
	 */
	private final TextLineCodecFactory factory = new TextLineCodecFactory(Charset.forName("UTF-8"));
	private final ProtocolCodecSession session = new ProtocolCodecSession();

	private final Host host = new Host();

	@After
	public void tearDown() {
		host.shutdown();
	}

	/**
	 * In the metadata, connectionless is false and fragmentation is true, which is what makes the
	 * session a stream.
	 */
	@Before
	public void streamTransport() {
		// a TCP stream: reads may split or join messages, so the decoder accumulates
		session.setTransportMetadata(new DefaultTransportMetadata("test", "socket", false, true,
				InetSocketAddress.class, IoSessionConfig.class, Object.class));
	}

	/**
	 * Feeds one chunk to the decoder, as if it were one socket read; released messages land in the
	 * session's decoder output queue.
	 */
	private void read(String text) throws Exception {
		ProtocolDecoder decoder = factory.getDecoder(session);
		decoder.decode(session, IoBuffer.wrap(text.getBytes("UTF-8")), session.getDecoderOutput());
	}

	@Test
	public void decoderReleasesOnlyOnDoubleDollar() throws Exception {
		// The first two chunks stop mid-message, the second ending in a single dollar, so nothing
		// is released yet.
		read("login$1$0086138$ACK=");
		assertTrue(session.getDecoderOutputQueue().isEmpty());
		read("200$");
		assertTrue(session.getDecoderOutputQueue().isEmpty());
		// The buffer is released only once it ends in "$$", and both messages come out as one
		// string; splitting it into replies is the handler's job.
		read("$heartbeat$2$0086138$ACK=200$$");
		assertEquals("login$1$0086138$ACK=200$$heartbeat$2$0086138$ACK=200$$", session.getDecoderOutputQueue().poll());

		read("getstate$3$u$IMEI=1$STATE=1$ACK=200$$\n");
		assertTrue("a newline after $$ keeps the text buffered", session.getDecoderOutputQueue().isEmpty());
	}

	@Test
	public void encoderEndsEachMessageWithNewline() throws Exception {
		// Encoded output goes to the session's encoder output queue and is polled back as an
		// IoBuffer.
		ProtocolEncoder encoder = factory.getEncoder(session);
		encoder.encode(session, "logout$5$0086138$$", session.getEncoderOutput());
		IoBuffer out = (IoBuffer) session.getEncoderOutputQueue().poll();
		// Copies the remaining bytes so the exact wire text, newline included, can be compared.
		byte[] bytes = new byte[out.remaining()];
		out.get(bytes);
		assertEquals("logout$5$0086138$$\n", new String(bytes, "UTF-8"));
	}

	@Test
	public void eachAckedReplyOfOneReadIsBroadcastOnce() throws Exception {
		MinaClientHandler handler = MinaClientHandler.getInstance(host.app);
		// Starts from two missed heartbeats so that a reset to zero shows the heartbeat reply was
		// recognised.
		handler.missedHeartbeats = 2;
		// The session is null; the test relies on the handler needing only the message text here.
		handler.messageReceived(null, "getstate$3$0086138$IMEI=860$STATE=1$ACK=200$$heartbeat$2$0086138$ACK=200$$");
		List<String> replies = new ArrayList<String>();
		// Keeps only reply broadcasts; each carries one reply without its trailing "$$", in the
		// order it appeared.
		for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
			if ("com.aliguli.im.REPLY_RECEIVED".equals(intent.getAction())) {
				replies.add(intent.getStringExtra("message"));
			}
		}
		assertEquals(2, replies.size());
		assertEquals("getstate$3$0086138$IMEI=860$STATE=1$ACK=200", replies.get(0));
		assertEquals("heartbeat$2$0086138$ACK=200", replies.get(1));
		assertEquals("the heartbeat's reply counts though it came second", 0, handler.missedHeartbeats);
	}

	/**
	 * An empty marker class: two instances are registered and a third, distinct one is
	 * unregistered, which shows that removal goes by class and not by identity.
	 */
	static class Screen implements MessageMarker {
	}

	@Test
	public void unregisteringDropsEveryMarkerOfTheClass() throws Exception {
		ReceiverRegistry.register(new Screen(), host.app);
		ReceiverRegistry.register(new Screen(), host.app);
		ReceiverRegistry.unregister(new Screen());
		// Reads the private static receivers list by reflection (hence get(null)) to check that no
		// Screen instance is left.
		Field field = ReceiverRegistry.class.getDeclaredField("receivers");
		field.setAccessible(true);
		for (Object marker : (List<?>) field.get(null)) {
			assertTrue(marker.getClass() != Screen.class);
		}
	}
}
