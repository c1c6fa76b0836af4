/*
 * Draws and edits a crop rectangle over an image shown in a View. cropRect holds the selection in
 * image coordinates, and imageMatrix maps it to screen coordinates; the result is cached in
 * drawRect, which drawing uses. getHitType classifies a screen point as an edge, corner, move or
 * nothing. resizeOrMove takes that result with screen-space deltas, converts them to image space
 * and calls moveBy or resizeBy. Both keep the rectangle inside imageRect, refresh drawRect and
 * invalidate the view. setup must run before drawing or hit-testing because it supplies the
 * matrix, the rectangles and the paints.
 */
package com.soundcloud.android.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.TypedValue;
import android.view.View;

import com.xy.aliguli.app.R;

class CropHighlightView {

    // Hit-test results; the edge values are combined as bit flags
    static final int HIT_NONE = 1;
    /**
     * Every edge result from getHitType keeps the HIT_NONE bit set. For example, a top-left corner
     * gives 1|2|8 = 11, so callers test edges with masks, as resizeOrMove does, rather than with
     * equality.
     */
    static final int HIT_LEFT_EDGE = 2;
    static final int HIT_RIGHT_EDGE = 4;
    static final int HIT_TOP_EDGE = 8;
    static final int HIT_BOTTOM_EDGE = 16;
    /**
     * A separate bit that getHitType returns alone; it is never combined with the edge flags.
     */
    static final int MODIFY_MODE_MOVE = 32;

    private View view;

    private boolean fixAspectRatio;
    private boolean showGrid;
	/**
	 * Selection in image coordinates, held by reference from setup, so moveBy and resizeBy change
	 * the caller's RectF in place.
	 */
	RectF cropRect;
	/**
	 * Private copy of the image-to-screen matrix taken in setup; mapCropRect depends on it.
	 */
	Matrix imageMatrix;

    /**
     * Width divided by height of the crop rectangle as passed to setup; resizeBy uses it to keep
     * that shape when fixAspectRatio is set.
     */
    private float aspectRatio;
    private float strokeWidth;
    private float handleRadius;

    private int highlightColor;

    /**
     * Bounds in image coordinates that moveBy and resizeBy keep cropRect inside.
     */
    private RectF imageRect;
    private boolean focused;

    private final Paint outsidePaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Paint handlePaint = new Paint();

    /**
     * Screen-space, integer-rounded form of cropRect. It is recomputed by setup, updateDrawRect,
     * moveBy and resizeBy, so a change made directly to cropRect needs updateDrawRect before the
     * next draw.
     */
    Rect drawRect;

    private ModifyMode mode = ModifyMode.None;

    /* GridMode: Determines under what circumstances the drag handles are drawn on the frame */
    private GridMode gridMode = GridMode.Changing;

    public CropHighlightView(View view) {
        this.view = view;
        loadStyle(view.getContext());
    }

    /**
     * Resolves the theme attribute to a style resource and reads the highlight settings from it;
     * recycle runs in finally even if a read throws.
     */
    private void loadStyle(Context ctx) {
        TypedValue outValue = new TypedValue();
        ctx.getTheme().resolveAttribute(R.attr.cropImageStyle, outValue, true);
        TypedArray arr = ctx.obtainStyledAttributes(outValue.resourceId, R.styleable.CropImageView2);
        try {
            showGrid = arr.getBoolean(1,false);
            highlightColor = arr.getColor(0, 0xFF33B5E5);
            // The integer at index 2 is used as an ordinal of GridMode, so the order of GridMode's
            // constants must match the attribute's values.
            gridMode = GridMode.values()[arr.getInt(2, 0)];
        } finally {
            arr.recycle();
        }
    }

    /**
     * Scales by display density; at density 3, the 12 dp handle radius becomes 36 px.
     */
    private float dpToPx(float dp) {
        return dp * view.getResources().getDisplayMetrics().density;
    }

    /**
     * Four non-overlapping bands: full-width strips above and below, and side strips only between
     * top and bottom. This keeps the translucent paint from darkening any area twice.
     */
    private void drawDimOutside(Canvas canvas) {
        canvas.drawRect(0, 0, canvas.getWidth(), drawRect.top, outsidePaint);
        canvas.drawRect(0, drawRect.bottom, canvas.getWidth(), canvas.getHeight(), outsidePaint);
        canvas.drawRect(0, drawRect.top, drawRect.left, drawRect.bottom, outsidePaint);
        canvas.drawRect(drawRect.right, drawRect.top, canvas.getWidth(), drawRect.bottom, outsidePaint);
    }

    private Rect mapCropRect() {
        // Works on a copy because the single-argument Matrix.mapRect overwrites its argument, and
        // cropRect must stay in image coordinates.
        RectF r = new RectF(this.cropRect.left, this.cropRect.top, this.cropRect.right, this.cropRect.bottom);
        this.imageMatrix.mapRect(r);
        // Rounds to the nearest pixel; a mapped left of 10.6 becomes 11.
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /*
     * Determines whether android.graphics.Canvas.clipPath is enabled for this
     * view in the current hardware configuration
     */
    @SuppressLint("NewApi")
    private boolean canUseClipPath(Canvas canvas) {
        // Clip paths are not used on API 17, nor on API 14-15 when hardware
        // acceleration is enabled.

        if (android.os.Build.VERSION.SDK_INT == 17)
            return false;
        // Any other level returns true, including those below 14, 16, and 18 or higher.
        return android.os.Build.VERSION.SDK_INT >= 14 && android.os.Build.VERSION.SDK_INT <= 15 && canvas.isHardwareAccelerated() ? false : true;
    }

    /**
     * Draw the drag handles that appear in the center of each edge
     */
    private void drawHandles(Canvas canvas) {
        // Handles sit at the midpoints of the four edges. For a drawRect of 100..300 by 50..150,
        // the circles are at (100,100), (200,50), (300,100) and (200,150).
        int xMiddle = drawRect.left + ((drawRect.right - drawRect.left) / 2);
        int yMiddle = drawRect.top + ((drawRect.bottom - drawRect.top) / 2);
        canvas.drawCircle(drawRect.left, yMiddle, handleRadius, handlePaint);
        canvas.drawCircle(xMiddle, drawRect.top, handleRadius, handlePaint);
        canvas.drawCircle(drawRect.right, yMiddle, handleRadius, handlePaint);
        canvas.drawCircle(xMiddle, drawRect.bottom, handleRadius, handlePaint);
    }

    private void drawGuideLines(Canvas canvas) {
        framePaint.setStrokeWidth(1);

        // The width is divided as an int before conversion, so thirds are rounded down; a width of
        // 200 gives 66 px.
        float xThird = (drawRect.right - drawRect.left) / 3;
        float yThird = (drawRect.bottom - drawRect.top) / 3;
        canvas.drawLine(drawRect.left + xThird, drawRect.top, drawRect.left + xThird, drawRect.bottom, framePaint);
        canvas.drawLine(drawRect.left + (xThird * 2), drawRect.top, drawRect.left + (xThird * 2), drawRect.bottom, framePaint);
        canvas.drawLine(drawRect.left, drawRect.top + yThird, drawRect.right, drawRect.top + yThird, framePaint);
        canvas.drawLine(drawRect.left, drawRect.top + (yThird * 2), drawRect.right, drawRect.top + (yThird * 2), framePaint);
    }

    /**
     * Hit test against the drawn crop rectangle.
     *
     * @return HIT_NONE combined with HIT_LEFT_EDGE, HIT_RIGHT_EDGE, HIT_TOP_EDGE,
     *         HIT_BOTTOM_EDGE, or MODIFY_MODE_MOVE when inside the rectangle
     */
    public int getHitType(float x, float y) {
        Rect r = mapCropRect();
        // Touch tolerance in screen pixels on each side of an edge.
        float hysteresis = 20F;
        int retval = HIT_NONE;

        // An edge only counts when the touch also lies within the other axis's span, widened by
        // the tolerance. This stops a point far above the rectangle from matching the left edge's
        // line.
        boolean verticalCheck = (y >= r.top - hysteresis) && (y < r.bottom + hysteresis);
        boolean horizCheck = (x >= r.left - hysteresis) && (x < r.right + hysteresis);

        // ie. if we're in the vertical drag range, do we show a vertical drag
        // handle?
        if ((Math.abs(r.left - x) < hysteresis) && verticalCheck)
            retval = HIT_LEFT_EDGE | HIT_NONE;

        // Flags accumulate, so a point near both the right and bottom edges returns 1|4|16 = 21
        // and resizes in both directions.
        if ((Math.abs(r.right - x) < hysteresis) && verticalCheck)
            retval |= HIT_RIGHT_EDGE;

        if ((Math.abs(r.top - y) < hysteresis) && horizCheck)
            retval |= HIT_TOP_EDGE;

        if ((Math.abs(r.bottom - y) < hysteresis) && horizCheck)
            retval |= HIT_BOTTOM_EDGE;

        // Not near any edge but inside the rectangle: move
        if (retval == HIT_NONE && r.contains((int) x, (int) y))
            retval = MODIFY_MODE_MOVE;

        return retval;
    }

    /**
     * @return - the crop rectangle multiplied by the given scale factor
     */
    public Rect getScaledCropRect(float scale) {
        // Each coordinate is scaled and then truncated toward zero; a left of 10.7 at scale 2
        // becomes 21.
        return new Rect((int) (this.cropRect.left * scale), (int) (this.cropRect.top * scale), (int) (this.cropRect.right * scale), (int) (this.cropRect.bottom * scale));
    }

    public void updateDrawRect() {
        drawRect = mapCropRect();
    }

    /**
     * Handles grow, move.
     *
     * @param edge   grow, move
     */
    void resizeOrMove(int edge, float dx, float dy) {
		// Screen-to-image factors come from comparing cropRect with its mapped size. A cropRect
		// 200 wide drawn 400 px wide gives 0.5, so a 10 px drag moves 5 image units.
		Rect r = mapCropRect();
        if (edge == MODIFY_MODE_MOVE) {
            // Convert to image space before sending to moveBy()
            float h =  cropRect.width() / r.width();
            float v = cropRect.height() / r.height();
            moveBy(dx * h, dy * v);
        } else {
        	// Deltas on an axis with no hit edge are dropped. A pure top-edge drag therefore never
        	// changes the width, apart from the aspect-ratio coupling in resizeBy.
        	if (((HIT_LEFT_EDGE | HIT_RIGHT_EDGE) & edge) == 0) {
                dx = 0;
        	}
        	
            if (((HIT_TOP_EDGE | HIT_BOTTOM_EDGE) & edge) == 0) {
            	dy = 0;
            }

            // Convert to image space before sending to resizeBy()
            float h = dx * (cropRect.width() / r.width());
            float v = dy * (cropRect.height() / r.height());
            // resizeBy grows symmetrically for positive values, so drags on the left or top are
            // negated. Dragging the left edge 10 px left at factor 0.5 gives h = -5 * -1 = 5,
            // which widens the rectangle by 5 on each side.
            h *= ((edge & HIT_LEFT_EDGE) != 0 ? -1 : 1);
            v *= ((edge & HIT_TOP_EDGE) != 0 ? -1 : 1);
            
            resizeBy(h, v);
        }
	}

    protected void draw(Canvas canvas) {
        canvas.save();
        Path path = new Path();

        framePaint.setStrokeWidth(strokeWidth);

        // An unfocused highlight is drawn as a plain black frame with no dimming, grid or handles.
        if (!isFocused()) {
            framePaint.setColor(Color.BLACK);
            canvas.drawRect(drawRect, framePaint);
        } else {
            Rect viewDrawingRect = new Rect();
            view.getDrawingRect(viewDrawingRect);

            path.addRect(new RectF(drawRect), Path.Direction.CW);
            framePaint.setColor(highlightColor);

            // The DIFFERENCE clip excludes the crop rectangle, so filling the whole view rectangle
            // dims only the area around it.
            if (canUseClipPath(canvas)) {
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                canvas.drawRect(viewDrawingRect, outsidePaint);
            } else {
                drawDimOutside(canvas);
            }

            // Restoring drops the clip before the frame is stroked, so the frame, grid and handles
            // are not cut away by it.
            canvas.restore();
            canvas.drawPath(path, framePaint);

            if (showGrid) {
                // drawGuideLines changes framePaint's stroke width to 1; draw resets it to
                // strokeWidth at its start on every call.
                drawGuideLines(canvas);
            }

            // In Changing mode, handles appear only while the mode is Grow, which is why setMode
            // invalidates on a change.
            if (gridMode == GridMode.Always
                    || (gridMode == GridMode.Changing && mode == ModifyMode.Grow)) {
                drawHandles(canvas);
            }
        }
    }

    public void setup(Matrix matrix, Rect imageRect, RectF cropRect, boolean fixAspectRatio) {
		// Copying the matrix means later changes to the caller's matrix do not move the highlight.
		imageMatrix = new Matrix(matrix);

		this.cropRect = cropRect;
        this.imageRect = new RectF(imageRect);
		this.fixAspectRatio = fixAspectRatio;

        // Fixed from the initial rectangle; later resizes keep this ratio when fixAspectRatio is
        // set.
        aspectRatio = this.cropRect.width() / this.cropRect.height();
        drawRect = mapCropRect();

        outsidePaint.setARGB(125, 50, 50, 50);

		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setAntiAlias(true);
        this.strokeWidth = dpToPx(2);

        // highlightColor is already loaded here because the constructor runs loadStyle before
        // setup can be called.
        handlePaint.setColor(highlightColor);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setAntiAlias(true);
		handleRadius = dpToPx(12);

        // Starts with no modify mode, so a Changing grid hides the handles until a Grow begins.
        mode = ModifyMode.None;
	}

	public void setMode(ModifyMode mode) {
		// Redraws only on a real change, because handle visibility depends on the mode.
		if (mode != this.mode) {
			this.mode = mode;
            view.invalidate();
		}
	}

    /**
     * @param hasFocus - this highlight is the current one being manipulated?
     */
    public void setFocus(boolean hasFocus) {
        // Does not invalidate; the new focus state shows at the next redraw.
        focused = hasFocus;
	}

    void moveBy(float dx, float dy) {
        // Remembers the old screen rectangle so both the old and new areas can be repainted.
        Rect invalRect = new Rect(drawRect);

        cropRect.offset(dx, dy);

        // Put the cropRect inside the image rectangle.
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left),
                Math.max(0, imageRect.top - cropRect.top));

        // The second clamp runs after the first, so it wins when the crop is wider than the image.
        // For example, with image 0..100 and crop 90..130, the offset is min(0, 100-130) = -30,
        // giving 60..100.
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right),
                Math.min(0, imageRect.bottom - cropRect.bottom));

        // Recompute the drawRect and invalidate the old and new areas
        drawRect = mapCropRect();
        invalRect.union(drawRect);
        // The repaint area is widened by the handle radius because handles are drawn centered on
        // the edges and extend past them.
        invalRect.inset(-(int) handleRadius, -(int) handleRadius);
        view.invalidate(invalRect);
    }

    public boolean isFocused() {
        return focused;
    }

    void resizeBy(float dx, float dy) {
        // With a fixed ratio, the horizontal delta drives the vertical one; dy only decides when
        // dx is zero.
        if (this.fixAspectRatio) {
            if (dx != 0) {
                dy = dx / aspectRatio;
            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }
        RectF r = new RectF(cropRect);
        // Growth is capped so the width never exceeds the image. A width of 100 in an image 300
        // wide with dx = 120 would reach 340, so dx becomes 100 and the width becomes exactly 300.
        if (dx > 0F && r.width() + 2 * dx > imageRect.width()) {
            dx = (imageRect.width() - r.width()) / 2F;
            if (this.fixAspectRatio) {
                dy = dx / aspectRatio;
            }
        }
        if (dy > 0F && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2F;
            if (this.fixAspectRatio) {
                dx = dy * aspectRatio;
            }
        }
        // A negative inset grows each side by dx and dy, keeping the center fixed.
        r.inset(-dx, -dy);

        // Minimum width of 25 image units; a width of 20 is widened by 2.5 on each side.
        float widthCap = 25F;
        if (r.width() < widthCap) {
            r.inset(-(widthCap - r.width()) / 2F, 0F);
        }

        // With a fixed ratio, the minimum height follows the ratio; at 2.0 it is 12.5.
        float heightCap = fixAspectRatio ? widthCap / aspectRatio : widthCap;
        if (r.height() < heightCap) {
            r.inset(0F, -(heightCap - r.height()) / 2F);
        }

        // Overflow is fixed by shifting, not shrinking. Left overflow is checked first, so a
        // rectangle wider than the image ends flush with the left edge.
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0F);
        } else if (r.right > imageRect.right) {
            r.offset(-(r.right - imageRect.right), 0F);
        }
        if (r.top < imageRect.top) {
            r.offset(0F, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0F, -(r.bottom - imageRect.bottom));
        }
        cropRect.set(r);
        drawRect = mapCropRect();
        view.invalidate();
	}

}
