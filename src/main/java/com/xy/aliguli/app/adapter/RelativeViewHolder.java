package com.xy.aliguli.app.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches the views of a row with two RelativeLayout sections and a third text.
 */
class RelativeViewHolder {
	RelativeLayout firstLayout;
	TextView firstText;
	RelativeLayout secondLayout;
	TextView secondText;
	TextView thirdText;
}
