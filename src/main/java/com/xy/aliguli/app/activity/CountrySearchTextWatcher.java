package com.xy.aliguli.app.activity;

import android.text.Editable;
import android.text.TextWatcher;

class CountrySearchTextWatcher implements TextWatcher {
	final CountryCodeActivity activity;

	CountrySearchTextWatcher(CountryCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// the list shows only the countries whose name holds the typed text
		activity.adapter.getFilter().filter(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
