/*
 * Base64-encodes a byte range in one pass: encodeRange sizes the output array exactly from the
 * length and the stream encoder's padding, newline and CR flags, then has the encoder fill it as a
 * final block.
 */
package com.xy.aliguli.app.util;

public class Base64Encoder {
    private Base64Encoder() {
    }

    public static byte[] encode(byte[] input, int flags) {
        return encodeRange(input, 0, input.length, flags);
    }

    public static byte[] encodeRange(byte[] input, int offset, int len, int flags) {
        Base64StreamEncoder encoder = new Base64StreamEncoder(flags, null);
        // Example: 5 bytes give 4, then 8 with padding or 7 without.
        int outputLength = len / 3 * 4;
        if (encoder.doPadding) {
            if (len % 3 > 0) {
                outputLength += 4;
            }
        } else {
            switch (len % 3) {
                case 1:
                    outputLength += 2;
                    break;
                case 2:
                    outputLength += 3;
                    break;
                default:
                    break;
            }
        }
        // one line break per 57 input bytes
        if (encoder.doNewline && len > 0) {
            // Example: 100 bytes give 1 + 99/57 = 2 breaks, 4 bytes with CR.
            outputLength += (1 + (len - 1) / 57) * (encoder.doCr ? 2 : 1);
        }
        encoder.output = new byte[outputLength];
        encoder.process(input, offset, len, true);
        assert encoder.position == outputLength;
        return encoder.output;
    }
}
