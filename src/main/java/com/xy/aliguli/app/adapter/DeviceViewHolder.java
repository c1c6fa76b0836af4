/*
 * Caches the name, avatar, delete icon and badge views of one device cell, together with the
 * owning adapter, for reuse when cells are recycled.
 */
package com.xy.aliguli.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.xy.aliguli.app.view.RoundImageView;

class DeviceViewHolder {
	final DeviceListAdapter adapter;
	TextView nameText;
	RoundImageView avatar;
	ImageView deleteIcon;
	ImageView newMsgBadge;

	DeviceViewHolder(DeviceListAdapter deviceListAdapter) {
		this.adapter = deviceListAdapter;
	}
}
