/*
 * Draws the ImageView's content into a layer, then clears every pixel outside a circle, which
 * leaves a round image. The paint and the path are set up once in the constructor and reused.
 * onDraw only rebuilds the circle for the current size and padding.
 */
package com.xy.aliguli.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image clipped to the largest circle that fits inside its padding.
 * The image is drawn as ImageView draws it (scale type included), then everything outside the
 * circle is cleared.
 */
public class RoundImageView extends ImageView {

	/**
	 * CLEAR mode makes every pixel the path covers transparent instead of painting a colour.
	 */
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The inverse fill makes the area outside the circle the filled part; Path.reset in onDraw
	 * keeps this fill type.
	 */
	private final Path maskPath = new Path();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		// With no drawable, or with padding that leaves no room, there is nothing to clip, so the
		// view draws as a plain ImageView.
		if (getDrawable() == null || width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		// A layer of its own, so the clear only removes this view's pixels, not the parent's.
		int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		maskPath.reset();
		// Example: a 220 by 140 view with padding 10 has 200 by 120 of content, giving centre
		// (110, 70) and radius 60.
		maskPath.addCircle(left + width / 2f, top + height / 2f, Math.min(width, height) / 2f,
				Path.Direction.CW);
		// The inverse fill covers everything outside the circle.
		canvas.drawPath(maskPath, maskPaint);
		// Restoring merges the layer back onto the canvas, with the area outside the circle left
		// transparent.
		canvas.restoreToCount(saved);
	}
}
