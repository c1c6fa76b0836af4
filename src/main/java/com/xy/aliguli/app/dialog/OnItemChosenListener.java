/*
 * Callback for a tapped row, given its zero-based position and its displayed text.
 */
package com.xy.aliguli.app.dialog;

public interface OnItemChosenListener {
	public void onItemChosen(int index, String item);
}
