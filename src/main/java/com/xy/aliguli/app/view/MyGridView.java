/*
 * Overrides only onMeasure: it replaces the height spec and keeps the width spec, so the measured
 * height is the sum of all rows.
 */
package com.xy.aliguli.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the full height of all its rows, so a ScrollView around it scrolls the
 * whole grid instead of the grid scrolling inside a fixed box.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec can hold makes GridView measure every row.
		int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The parent's width spec is kept, so the columns still fit the width they are given.
		super.onMeasure(widthMeasureSpec, fullHeight);
	}
}
