/*
 * Adds nothing to WheelView; it only passes the constructor arguments through.
 */
package com.xy.aliguli.app.view.wheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel of the repeating-reminder screen; it behaves as {@link WheelView}.
 */
public class WheelViewRemind extends WheelView {

	public WheelViewRemind(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
