package com.xy.aliguli.app.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class LoginPasswordWatcher implements TextWatcher {
	final LoginActivity activity;
	
	LoginPasswordWatcher(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void afterTextChanged(Editable editable) {
		// the clear icon is shown while there is a password to clear
		if (editable.length() > 0)
			activity.deleteIcon.setVisibility(View.VISIBLE);
		else
			activity.deleteIcon.setVisibility(View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	
	}
}
