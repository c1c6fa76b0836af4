package com.xy.aliguli.app.util;

/**
 * Base64 encoder writing into the shared output buffer. Flags as android.util.Base64:
 * 1 no padding, 2 no line wrap, 4 CRLF line ends, 8 URL-safe alphabet.
 */
class Base64StreamEncoder extends Base64Coder {
    private static final byte[] STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    private static final byte[] URL_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();

    public final boolean doPadding;
    public final boolean doNewline;
    public final boolean doCr;
    private final byte[] alphabet;

    public Base64StreamEncoder(int flags, byte[] output) {
        this.output = output;
        doPadding = (flags & 1) == 0;
        doNewline = (flags & 2) == 0;
        doCr = (flags & 4) != 0;
        alphabet = (flags & 8) == 0 ? STANDARD : URL_SAFE;
    }

    /**
     * Encodes len bytes in one pass; a line break follows every 57 input bytes and the end.
     */
    public boolean process(byte[] input, int offset, int len, boolean finish) {
        int end = offset + len;
        int groups = 0;
        for (int i = offset; i < end; i += 3) {
            int remain = end - i;
            int bits = (input[i] & 0xff) << 16;
            if (remain > 1) {
                bits |= (input[i + 1] & 0xff) << 8;
            }
            if (remain > 2) {
                bits |= input[i + 2] & 0xff;
            }
            output[position++] = alphabet[(bits >> 18) & 63];
            output[position++] = alphabet[(bits >> 12) & 63];
            if (remain > 1) {
                output[position++] = alphabet[(bits >> 6) & 63];
            } else if (doPadding) {
                output[position++] = '=';
            }
            if (remain > 2) {
                output[position++] = alphabet[bits & 63];
            } else if (doPadding) {
                output[position++] = '=';
            }
            if (doNewline && (++groups == 19 || remain <= 3)) {
                if (doCr) {
                    output[position++] = '\r';
                }
                output[position++] = '\n';
                groups = 0;
            }
        }
        return true;
    }
}
