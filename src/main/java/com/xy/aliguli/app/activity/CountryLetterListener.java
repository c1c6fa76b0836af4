/*
 * Scrolls the country list to the first entry for a letter touched on the side index.
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.view.LetterSelectListener;

class CountryLetterListener implements LetterSelectListener {
	final CountryCodeActivity activity;

	CountryLetterListener(CountryCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLetterChanged(String letter) {
	}

	@Override
	public void onLetterTouched(String letter, int y) {
		// Only the first character of letter is used. A result of -1 means the adapter has no
		// entry for that letter, and the list does not move.
		int position = activity.adapter.getPositionForLetter(letter.charAt(0));
		if (position != -1) {
			activity.listView.setSelection(position);
		}
	}
}
