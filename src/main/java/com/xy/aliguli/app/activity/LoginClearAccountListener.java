/*
 * On click, empties LoginActivity's password input and hides the delete icon, leaving the account
 * text untouched.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

class LoginClearAccountListener implements View.OnClickListener {
	final LoginActivity activity;
	
	LoginClearAccountListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		activity.passwordInput.setText("");
		activity.deleteIcon.setVisibility(View.GONE);
	}
}
