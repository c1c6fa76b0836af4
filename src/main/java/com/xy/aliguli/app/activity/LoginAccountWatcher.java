package com.xy.aliguli.app.activity;

import android.text.Editable;
import android.text.TextWatcher;

class LoginAccountWatcher implements TextWatcher {
	final LoginActivity activity;
	
	LoginAccountWatcher(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void afterTextChanged(Editable editable) {
		String header = activity.settings.getStringWithDefault(new StringBuilder().append(activity.countryCode).append(editable.toString()).append("_").append("account_header").toString(), "");
		if (!header.equals(""))
			activity.loadAvatar(new StringBuilder().append(activity.countryCode).append(editable.toString()).toString(), header);
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	
	}
}
