/*
 * Turns drawables into bitmaps and makes grey copies of bitmaps. toOfflineBitmap chains the two,
 * so a drawable comes back as a grey ARGB_8888 bitmap, and the source bitmap is not changed.
 */
package com.xy.aliguli.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片工具类
 */
public class BitmapUtils {

	private BitmapUtils() {
	}

	/**
	 * Drawable转Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable hands back its own bitmap, not a copy.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
		// each side is at least 1 pixel.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds must match the bitmap before draw, or the drawable paints at whatever bounds
		// it had before.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 灰度图
	 */
	public static Bitmap toGrayscale(Bitmap bitmap) {
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(gray);
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 maps every colour to its grey luminance and keeps alpha.
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}

	/**
	 * 离线设备的灰色头像
	 */
	public static Bitmap toOfflineBitmap(Drawable drawable) {
		return toGrayscale(drawableToBitmap(drawable));
	}
}
