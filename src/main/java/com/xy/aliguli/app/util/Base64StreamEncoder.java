/*
 * Encodes a slice of input with one call to android.util.Base64, passing the flags straight
 * through, and copies the result into the inherited output array at position, then moves position
 * past it. The output array must have room for the encoded bytes. The three boolean fields are
 * worked out from the flags once, in the constructor, and process does not read them.
 */
package com.xy.aliguli.app.util;

import android.util.Base64;

/**
 * Base64 encoder writing into the shared output buffer; the platform's android.util.Base64 does the
 * encoding, with the same flags (1 no padding, 2 no line wrap, 4 CRLF line ends, 8 URL-safe).
 */
class Base64StreamEncoder extends Base64Coder {
    private final int flags;

    public final boolean doPadding;
    public final boolean doNewline;
    public final boolean doCr;

    public Base64StreamEncoder(int flags, byte[] output) {
        this.flags = flags;
        this.output = output;
        doPadding = (flags & Base64.NO_PADDING) == 0;
        doNewline = (flags & Base64.NO_WRAP) == 0;
        doCr = (flags & Base64.CRLF) != 0;
    }

    public boolean process(byte[] input, int offset, int len, boolean finish) {
        byte[] encoded = Base64.encode(input, offset, len, flags);
        System.arraycopy(encoded, 0, output, position, encoded.length);
        position += encoded.length;
        return true;
    }
}
