/*
 * Routes a choice from an option dialog of AboutAliguliActivity: the first item (index 0) logs the
 * user out, and any other index does nothing.
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.dialog.OnItemChosenListener;

class AboutOptionCallback implements OnItemChosenListener {
	final AboutAliguliActivity activity;
	
	AboutOptionCallback(AboutAliguliActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemChosen(int which, String chosenItem) {
		switch (which) {
		case 0:
			activity.logout();
			break;
		}
	}
}
