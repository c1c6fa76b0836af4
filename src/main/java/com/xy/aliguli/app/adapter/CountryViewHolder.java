/*
 * Caches the child views of one country row, so a recycled row skips repeated view lookups.
 */
package com.xy.aliguli.app.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class CountryViewHolder {
	LinearLayout letterLayout;
	TextView letterText;
	LinearLayout countryLayout;
	TextView countryName;
	TextView countryCode;
	ImageView line;
}
