/*
 * Holds a home grid cell's label and icon views together with the owning adapter; it is stored in
 * the cell's tag for reuse.
 */
package com.xy.aliguli.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class HomeGridViewHolder {
	final HomeGridAdapter adapter;
	TextView labelText;
	ImageView icon;

	HomeGridViewHolder(HomeGridAdapter homeGridAdapter) {
		this.adapter = homeGridAdapter;
	}
}
