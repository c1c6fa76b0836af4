/*
 * Caches one contact row's header, checkbox, avatar, name, number and divider views; it is stored
 * in the row's tag for reuse.
 */
package com.xy.aliguli.app.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class SystemContactsViewHolder {
	LinearLayout letterLayout;
	TextView letterText;
	CheckBox selectBox;
	ImageView avatar;
	TextView contactsName;
	TextView phoneNumber;
	ImageView line;
}
