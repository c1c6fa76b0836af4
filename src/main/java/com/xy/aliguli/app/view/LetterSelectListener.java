package com.xy.aliguli.app.view;

/**
 * Told by {@link SideBar} which letter the finger is on.
 */
public interface LetterSelectListener {

	/**
	 * The finger moved onto another letter.
	 */
	void onLetterChanged(String letter);

	/**
	 * The finger touched a letter; y is the touch position in the bar, in pixels.
	 */
	void onLetterTouched(String letter, int y);
}
