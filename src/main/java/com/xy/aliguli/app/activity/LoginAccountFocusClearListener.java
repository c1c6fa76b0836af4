/*
 * When the account field gains focus, clears LoginActivity.passwordFocused. Losing focus leaves
 * the flag unchanged, and LoginPasswordFocusListener sets it again.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

class LoginAccountFocusClearListener implements View.OnFocusChangeListener {
	final LoginActivity activity;
	
	LoginAccountFocusClearListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			activity.passwordFocused = false;
		}
	}
}
