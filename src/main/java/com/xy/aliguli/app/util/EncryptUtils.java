/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the digest as hex. Any exception is
 * printed, and an empty string is returned.
 */
package com.xy.aliguli.app.util;

import java.security.MessageDigest;

/**
 * 加密工具类
 */
public class EncryptUtils {

	private EncryptUtils() {
	}

	/**
	 * MD5摘要，32位小写十六进制
	 */
	public static String encrypt(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so -1 prints as ff.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
