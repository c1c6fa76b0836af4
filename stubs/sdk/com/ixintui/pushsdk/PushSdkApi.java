/*
 * Stand-in for the ixintui push SDK (com.ixintui.pushsdk), written for this project.
 * Only the members the app calls. There is no push service: register is a no-op.
 */
package com.ixintui.pushsdk;

import android.content.Context;

public class PushSdkApi {

	public static void register(Context context, int appKey, String channel, String version) {
	}
}
