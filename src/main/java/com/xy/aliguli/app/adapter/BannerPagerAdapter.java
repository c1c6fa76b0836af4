package com.xy.aliguli.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Each page object is the prebuilt view itself, so isViewFromObject compares identity.
 */
public class BannerPagerAdapter extends PagerAdapter {
	private List views;
	
	public BannerPagerAdapter(List views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int arg1) {
		((ViewPager) container).addView((View) views.get(arg1), 0);
		return views.get(arg1);
	}

	@Override
	public void destroyItem(View container, int arg1, Object arg2) {
		((ViewPager) container).removeView((View) views.get(arg1));
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
