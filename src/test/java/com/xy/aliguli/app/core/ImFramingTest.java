package com.xy.aliguli.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xy.aliguli.app.net.TextLineCodecFactory;

import org.apache.mina.common.DefaultTransportMetadata;
import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

/**
 * The IM link's framing: the server's text is released only once it ends in "$$"; the app's text goes out with a newline.
 */
public class ImFramingTest {

	private final TextLineCodecFactory factory = new TextLineCodecFactory(Charset.forName("UTF-8"));
	private final ProtocolCodecSession session = new ProtocolCodecSession();

	@Before
	public void streamTransport() {
		// a TCP stream: reads may split or join messages, so the decoder accumulates
		session.setTransportMetadata(new DefaultTransportMetadata("test", "socket", false, true,
				InetSocketAddress.class, IoSessionConfig.class, Object.class));
	}

	private void read(String text) throws Exception {
		ProtocolDecoder decoder = factory.getDecoder(session);
		decoder.decode(session, IoBuffer.wrap(text.getBytes("UTF-8")), session.getDecoderOutput());
	}

	@Test
	public void decoderReleasesOnlyOnDoubleDollar() throws Exception {
		read("login$1$0086138$ACK=");
		assertTrue(session.getDecoderOutputQueue().isEmpty());
		read("200$");
		assertTrue(session.getDecoderOutputQueue().isEmpty());
		read("$heartbeat$2$0086138$ACK=200$$");
		assertEquals("login$1$0086138$ACK=200$$heartbeat$2$0086138$ACK=200$$", session.getDecoderOutputQueue().poll());

		read("getstate$3$u$IMEI=1$STATE=1$ACK=200$$\n");
		assertTrue("a newline after $$ keeps the text buffered", session.getDecoderOutputQueue().isEmpty());
	}

	@Test
	public void encoderEndsEachMessageWithNewline() throws Exception {
		ProtocolEncoder encoder = factory.getEncoder(session);
		encoder.encode(session, "logout$5$0086138$$", session.getEncoderOutput());
		IoBuffer out = (IoBuffer) session.getEncoderOutputQueue().poll();
		byte[] bytes = new byte[out.remaining()];
		out.get(bytes);
		assertEquals("logout$5$0086138$$\n", new String(bytes, "UTF-8"));
	}
}
