/*
 * Groups one position row's middle and bottom layouts and its begin-time, address and end-time
 * text views; it has no behavior of its own.
 */
package com.xy.aliguli.app.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one position row, stored as the row's tag.
 */
class PositionViewHolder {
	RelativeLayout middleLayout;
	TextView beginTimeText;
	RelativeLayout bottomLayout;
	TextView addressText;
	TextView endTimeText;
}
