/*
 * Turns any outbound object into bytes by encoding its toString() with the configured charset and
 * appending the line delimiter, producing one buffer per message.
 */
package com.xy.aliguli.app.net;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.common.AttributeKey;
import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.textline.LineDelimiter;

public class TextLineEncoder extends ProtocolEncoderAdapter {
	/**
	 * Key under which each session keeps its own CharsetEncoder, because an encoder holds state
	 * between calls and cannot be shared across sessions.
	 */
	private final AttributeKey attributeKey = new AttributeKey(getClass(),
			"encoder");
	private final Charset charset;

	private final LineDelimiter delimiter;

	/**
	 * Limit in encoded bytes, delimiter excluded; at the default Integer.MAX_VALUE the check can
	 * never trip.
	 */
	private int maxLineLength = Integer.MAX_VALUE;

	/**
	 * Creates a new instance with the current default {@link Charset} and
	 * {@link LineDelimiter#UNIX}.
	 */
	public TextLineEncoder() {
		this(Charset.defaultCharset(), LineDelimiter.UNIX);
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param charset
	 *            the character set
	 * @param delimiter
	 *            the line delimiter
	 * 
	 * @see LineDelimiter
	 */
	public TextLineEncoder(Charset charset, LineDelimiter delimiter) {
		if (charset == null) {
			throw new NullPointerException("charset");
		}
		if (delimiter == null) {
			throw new NullPointerException("delimiter");
		}
		// AUTO only means "accept any line ending" when reading, so it has no single byte sequence
		// to write.
		if (LineDelimiter.AUTO.equals(delimiter)) {
			throw new IllegalArgumentException(
					"AUTO delimiter is not allowed for encoder.");
		}
		this.charset = charset;
		this.delimiter = delimiter;
	}

	@Override
	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception {
		CharsetEncoder encoder = (CharsetEncoder) session
				.getAttribute(attributeKey);
		if (encoder == null) {
			encoder = charset.newEncoder();
			session.setAttribute(attributeKey, encoder);
		}

		String value = message.toString();
		// Sized to the character count and left to auto-expand, because encoded bytes can
		// outnumber characters, for example three UTF-8 bytes per Chinese character.
		IoBuffer buf = IoBuffer.allocate(value.length()).setAutoExpand(true);
		buf.putString(value, encoder);

		if (buf.position() > maxLineLength) {
			throw new IllegalArgumentException("Line length: " + buf.position());
		}

		buf.putString(delimiter.getValue(), encoder);
		// flip sets the limit to the bytes written and the position to 0: for "ab" with UNIX, the
		// limit is 3, covering 'a', 'b' and '\n'.
		buf.flip();
		out.write(buf);
	}
}
