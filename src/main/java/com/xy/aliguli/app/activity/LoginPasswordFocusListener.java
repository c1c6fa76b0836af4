/*
 * Sets LoginActivity.passwordFocused when the password field gains focus, and
 * LoginAccountFocusClearListener clears it when the account field does.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

class LoginPasswordFocusListener implements View.OnFocusChangeListener {
	final LoginActivity activity;
	
	LoginPasswordFocusListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			activity.passwordFocused = true;
		}
	}
}
