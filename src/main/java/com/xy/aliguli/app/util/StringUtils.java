/*
 * Treats null, blank, and trimmed "NULL" or "null" as empty.
 */
package com.xy.aliguli.app.util;

public class StringUtils {
	public static boolean isNullOrEmpty(String str) {
		return str==null || "".equals(str.trim()) || "NULL".equals(str.trim()) || "null".equals(str.trim());
	}
}
