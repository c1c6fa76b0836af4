/*
 * Posted with a delay by ContactsLetterTask; running it sets the letter popup to GONE.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

class LetterHideRunnable implements Runnable {

	final ContactsLetterTask task;

	LetterHideRunnable(ContactsLetterTask task) {
		super();
		this.task = task;
	}

	public void run() {
		task.listener.activity.popupLayout.setVisibility(View.GONE);
	}

}
