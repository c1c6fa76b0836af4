/*
 * Delays handing a cropped bitmap to the activity's onBitmapCropped until run is called, on
 * whichever thread runs it.
 */
package com.soundcloud.android.crop;

import android.graphics.Bitmap;

class CropRunnable implements Runnable {

    final CropImageActivity activity;
    private final Bitmap bitmap;

    CropRunnable(CropImageActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    public void run() {
        activity.onBitmapCropped(bitmap);
    }
}
