/*
 * Reads the clicked TextView's text and asks the adapter for the first position with that initial.
 * It scrolls the contact list there unless the adapter answers -1.
 */
package com.xy.aliguli.app.activity;

import android.view.View;
import android.widget.TextView;

class LetterItemClick implements View.OnClickListener {
	
	final ContactsLetterTask task;
	
	LetterItemClick(ContactsLetterTask task) {
		super();
		this.task = task;
	}

	public void onClick(View v) {
		TextView textView = (TextView) v;
		int firstPosition = task.listener.activity.contactsAdapter
				.findPositionByInitial(textView.getText().toString());
		if (firstPosition != -1) {
			task.listener.activity.contactsListView
					.setSelection(firstPosition);
		}
	}
}
