/*
 * On each tab switch, gives the chosen tab's title the pressed colour and restores the selector
 * colours on the others. It then hides the unread badge when tab 1 is opened, or the new-version
 * dot when tab 2 is opened.
 */
package com.xy.aliguli.app.activity;

import android.view.View;
import android.widget.TabHost;

import com.xy.aliguli.app.R;

class MainTabChangeListener implements TabHost.OnTabChangeListener {
	final MainActivity activity;
	
	MainTabChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String tabId) {
		// tabTags and tabTitleViews are matched by index, so both must list the tabs in the same
		// order.
		for (int i = 0; i < activity.tabTags.length; i++) {
			if (activity.tabTags[i].equals(tabId)) {
				MainActivity.tabTitleViews.get(i).setTextColor(activity.getResources().getColor(R.color.tab_text_pressed_color));
			} else {
				MainActivity.tabTitleViews.get(i).setTextColor(activity.getResources().getColorStateList(R.drawable.tab_text_selector));
			}
		}
		if (activity.tabTags[1].equals(tabId)) {
			MainActivity.tabViews.get(activity.tabTags[1]).setVisibility(View.INVISIBLE);
		}
		if (activity.tabTags[2].equals(tabId)) {
			activity.newVersionDot.setVisibility(View.INVISIBLE);
		}
		// Every tab change removes the current device from pendingByGroup, not only opening tab 1.
		if (activity.app.getOldInfo() != null) {
			activity.app.pendingByGroup.remove(activity.app.getOldInfo().getImei());
		}
	}
}
