/*
 * Runs on the looper of the thread that created it, taking the drawable from a message's obj and
 * handing it with the stored URL to the callback; callback exceptions are printed, not propagated.
 */
package com.xy.aliguli.app.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class ImageLoadHandler extends Handler {
    private final ImageCallback callback;
    private final String key;
    final AsyncImageLoader loader;

    ImageLoadHandler(AsyncImageLoader loader, ImageCallback callback, String key) {
        this.loader = loader;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public void handleMessage(Message message) {
    	try {
			callback.onImageLoaded((Drawable) message.obj, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
