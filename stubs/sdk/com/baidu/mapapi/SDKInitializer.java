/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
 * Only the members the app calls.
 * Nothing to set up: a no-op.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
