package com.xy.aliguli.app;

/**
 * Attribute sets for obtainStyledAttributes, each matching a declare-styleable in
 * res/values/attrs.xml (same attributes, same order).
 */
public final class Styleable {

	/** [0] cropHighlightColor, [1] cropShowGrid, [2] cropShowHandles (a CropHighlightView GridMode). */
	public static final int[] CropImageView2 = { R.attr.cropHighlightColor, R.attr.cropShowGrid,
			R.attr.cropShowHandles };
}
