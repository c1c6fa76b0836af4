/*
 * Draws 27 letter slots stacked over the full height of the view and maps touches to slot indexes.
 * onTouchEvent sets pressed and passes y to touchLetter. touchLetter turns y into an index,
 * updates focusIndex and calls the listener. onDraw only reads letters, focusIndex and pressed.
 * setFocusLetter lets outside code move the mark without calling the listener.
 */
package com.xy.aliguli.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical strip of the letters A to Z and "#", one equal slot each. Touching or sliding over it
 * marks the letter under the finger and tells the listener.
 */
public class SideBar extends View {

	private static final int TEXT_COLOR = 0xFF666666;
	private static final int FOCUS_COLOR = 0xFF3399FF;
	/**
	 * Translucent black laid over the strip while a finger is down.
	 */
	private static final int PRESSED_BACKGROUND = 0x33000000;

	/**
	 * Always 27 entries once the constructor has called init; the slot size and the touch mapping
	 * both divide by this length.
	 */
	private String[] letters;
	/**
	 * Index of the marked letter, or -1 for none.
	 */
	private int focusIndex = -1;
	private boolean pressed;
	private LetterSelectListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12 scaled pixels, so the letters follow the user's font size setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		init();
	}

	/**
	 * Fills the strip with A to Z and "#" and clears the mark.
	 */
	public void init() {
		letters = new String[27];
		for (int i = 0; i < 26; i++) {
			letters[i] = String.valueOf((char) ('A' + i));
		}
		letters[26] = "#";
		focusIndex = -1;
		invalidate();
	}

	/**
	 * Marks the letter at index (0 is "A", 26 is "#").
	 */
	public void setFocusLetter(int index) {
		// The index is not range-checked; for a value outside 0 to 26, onDraw marks no letter.
		focusIndex = index;
		invalidate();
	}

	public void setOnLetterTouchListener(LetterSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The pressed shade is drawn first, so it lies under the letters.
		if (pressed) {
			canvas.drawColor(PRESSED_BACKGROUND);
		}
		// Example: a height of 540 gives 20 px slots, and letter i is centred at i * 20 + 10.
		float slot = (float) getHeight() / letters.length;
		float x = getWidth() / 2f;
		// Baseline that centres the text in its slot.
		float baseline = slot / 2f - (paint.ascent() + paint.descent()) / 2f;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == focusIndex ? FOCUS_COLOR : TEXT_COLOR);
			paint.setFakeBoldText(i == focusIndex);
			canvas.drawText(letters[i], x, i * slot + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			// Any touched letter counts as a new one, even the one already marked.
			focusIndex = -1;
			touchLetter(y);
			break;
		case MotionEvent.ACTION_MOVE:
			touchLetter(y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			invalidate();
			break;
		default:
			break;
		}
		// Returning true for every event keeps this view receiving the whole gesture, moves
		// included.
		return true;
	}

	/**
	 * Marks the letter at y; when it is another letter than the marked one, tells the listener.
	 */
	private void touchLetter(int y) {
		int height = getHeight();
		// Before layout there is no height to divide by, so the touch is ignored.
		if (height <= 0) {
			return;
		}
		// Example: height 540 and y 100 give 2700 / 540 = 5, which is "F".
		int index = y * letters.length / height;
		// A finger dragged above or below the strip stays on "A" or "#".
		index = Math.max(0, Math.min(index, letters.length - 1));
		if (index != focusIndex) {
			focusIndex = index;
			if (listener != null) {
				listener.onLetterChanged(letters[index]);
				// onLetterChanged always comes before onLetterTouched, and both get the same
				// letter.
				listener.onLetterTouched(letters[index], y);
			}
		}
		// Redraws even when the letter is unchanged, so the pressed background shows on the first
		// down.
		invalidate();
	}
}
