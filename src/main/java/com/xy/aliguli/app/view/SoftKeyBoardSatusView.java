/*
 * Watches its own size and turns large height changes into keyboard events for one listener.
 * onSizeChanged compares the new height with the old one against a threshold based on density. It
 * reports the state first, then the matching shown or hidden call.
 */
package com.xy.aliguli.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty view that fills the part of the window the keyboard covers. When the window resizes
 * for the keyboard, the view's height changes while its width stays: a drop means the keyboard
 * opened, a rise that it closed.
 */
public class SoftKeyBoardSatusView extends View {

	/**
	 * The values handed to the listener as the state.
	 */
	private static final int KEYBOARD_HIDDEN = 0;
	private static final int KEYBOARD_SHOWN = 1;

	private OnKeyBoardStateListener listener;
	/**
	 * Height changes smaller than this (100 dp) are not a keyboard.
	 */
	private final int minKeyboardHeight;

	public SoftKeyBoardSatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Example: density 3 gives 300 px, so the height must change by more than 300 px.
		minKeyboardHeight = (int) (100 * getResources().getDisplayMetrics().density);
	}

	public void setSoftKeyBoardListener(OnKeyBoardStateListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (old size 0) and rotations (width changes) are not keyboard changes.
		if (listener == null || oldh == 0 || w != oldw) {
			return;
		}
		// The test is strictly greater, so a change of exactly minKeyboardHeight is ignored, as
		// are smaller ones.
		if (oldh - h > minKeyboardHeight) {
			// The state call always comes before the shown call.
			listener.onKeyBoardStateChanged(KEYBOARD_SHOWN);
			listener.onKeyBoardShown(w, h, oldw, oldh);
		} else if (h - oldh > minKeyboardHeight) {
			listener.onKeyBoardStateChanged(KEYBOARD_HIDDEN);
			listener.onKeyBoardHidden(KEYBOARD_HIDDEN);
		}
	}
}
