/*
 * Output buffer and write index shared by coder subclasses.
 */
package com.xy.aliguli.app.util;

abstract class Base64Coder {
    public byte[] output;
    public int position;
}
