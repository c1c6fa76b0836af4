/*
 * Draws the viewfinder over the preview. On every draw it reads the scan box from CameraManager,
 * fills the four bands around the box with the mask colour and strokes the box in the frame
 * colour. drawViewfinder only invalidates, so the redraw happens on the next draw pass.
 */
package com.xy.aliguli.app.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.qrcode.camera.CameraManager;

/**
 * Laid over the camera preview: dims everything outside the scan box and outlines the box.
 */
public final class ViewfinderView extends View {

	private final Paint maskPaint = new Paint();
	private final Paint framePaint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setColor(getResources().getColor(R.color.viewfinder_mask));
		framePaint.setColor(getResources().getColor(R.color.viewfinder_frame));
		framePaint.setStyle(Paint.Style.STROKE);
		// 4 dp converted to pixels, e.g. 12 pixels at density 3.
		framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.getInstance().getFramingRect();
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// Top band across the full width, then left and right bands beside the box, then the
		// bottom band; the box itself stays unmasked.
		canvas.drawRect(0, 0, width, frame.top, maskPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
		canvas.drawRect(0, frame.bottom, width, height, maskPaint);
		canvas.drawRect(frame, framePaint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
