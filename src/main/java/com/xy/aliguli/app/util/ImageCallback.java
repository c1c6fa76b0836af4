/*
 * Receives a loaded drawable together with the URL it was requested for.
 */
package com.xy.aliguli.app.util;

import android.graphics.drawable.Drawable;

public interface ImageCallback {
	public void onImageLoaded(Drawable drawable, String url);
}
