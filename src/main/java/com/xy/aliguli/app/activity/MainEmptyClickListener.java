/*
 * A click listener whose onClick does nothing. Set on a view, it makes the view clickable while
 * clicks cause no action.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

class MainEmptyClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	MainEmptyClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
	}
}
