/*
 * Callbacks from SoftKeyBoardSatusView; on each change it calls onKeyBoardStateChanged first, then
 * onKeyBoardShown or onKeyBoardHidden.
 */
package com.xy.aliguli.app.view;

/**
 * Told by {@link SoftKeyBoardSatusView} when the soft keyboard opens or closes. The state is 1
 * when the keyboard is shown and 0 when it is hidden.
 */
public interface OnKeyBoardStateListener {

	void onKeyBoardStateChanged(int state);

	/**
	 * The view shrank from oldw x oldh to w x h because the keyboard opened.
	 */
	void onKeyBoardShown(int w, int h, int oldw, int oldh);

	/**
	 * SoftKeyBoardSatusView always passes 0 here.
	 */
	void onKeyBoardHidden(int state);
}
