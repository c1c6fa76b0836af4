/*
 * Serves a fixed list of prepared views as ViewPager pages. Each page is added to the container
 * when it is instantiated and removed when it is destroyed. The view itself is the page key, so
 * isViewFromObject is an identity test, and a null list gives zero pages.
 */
package com.xy.aliguli.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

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
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
