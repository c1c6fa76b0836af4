package com.xy.aliguli.app.activity.callbacks;

import android.view.View;
import android.widget.AdapterView;

class HomeMenuClickListener implements AdapterView.OnItemClickListener {
	final HomeFragment fragment;

	HomeMenuClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.openMenu(fragment.menuLabels[position]);
	}
}
