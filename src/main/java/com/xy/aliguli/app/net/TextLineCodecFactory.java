/*
 * Supplies the codec pair for the MINA filter chain. Outbound messages are written as text lines
 * ending in "\n" in the given charset. Inbound bytes go to MessageDecoder, which waits for "$$"
 * and always decodes UTF-8. The same encoder and decoder objects are returned for every session.
 */
package com.xy.aliguli.app.net;

import java.nio.charset.Charset;

import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.textline.LineDelimiter;

public class TextLineCodecFactory implements ProtocolCodecFactory {
	private final TextLineEncoder encoder;

	private final MessageDecoder decoder;

	/**
	 * Creates a new instance with the current default {@link Charset}.
	 */
	public TextLineCodecFactory() {
		this(Charset.defaultCharset());
	}

	public TextLineCodecFactory(Charset charset) {
		encoder = new TextLineEncoder(charset, LineDelimiter.UNIX);
		decoder = new MessageDecoder();
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}
	
	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}
}
