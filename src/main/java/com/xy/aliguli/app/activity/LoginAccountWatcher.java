/*
 * After each edit, looks up a saved avatar header under the country code, the typed account and
 * "_account_header". If one is stored, asks LoginActivity to load that avatar.
 */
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
		String header = activity.settings.getStringWithDefault(activity.countryCode + editable.toString() + "_" + "account_header", "");
		// The empty default means no header is saved for this account, so the current avatar is
		// left alone.
		if (!header.equals(""))
			activity.loadAvatar(activity.countryCode + editable.toString(), header);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	
	}
}
