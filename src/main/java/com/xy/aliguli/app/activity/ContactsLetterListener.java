/*
 * Reacts to touches on the letter side bar. It shows the popup with the touched letter, then
 * starts a task that loads that letter's second-level items and scrolls the contact list.
 * onLetterChanged does nothing.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

import com.xy.aliguli.app.view.LetterSelectListener;

class ContactsLetterListener implements LetterSelectListener {
	
	final SelectSystemContactsActivity activity;

	ContactsLetterListener(SelectSystemContactsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onLetterChanged(String letter) {
	}
	
	/**
	 * 侧边栏手指触摸
	 * 
	 * @Title	onLetterTouched
	 * @param 	letter
	 * @param 	y 
	 * @return void
	 */
	@Override
	public void onLetterTouched(String letter, int y) {
		activity.popupLayout.setVisibility(View.VISIBLE);
		activity.popupTopText.setText(letter);
		// A new task is built for each touch because an AsyncTask instance can be executed only
		// once.
		ContactsLetterTask letterTask = new ContactsLetterTask(this);
		letterTask.execute(new String[] { letter });
	}
	
}
