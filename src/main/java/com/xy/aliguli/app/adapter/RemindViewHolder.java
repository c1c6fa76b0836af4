/*
 * Caches one reminder row's views, kept as the row view's tag by RemindListAdapter.
 */
package com.xy.aliguli.app.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 描    述：提醒条目视图缓存
 */
class RemindViewHolder
{
    TextView remarkText;
    TextView timeText;
    CheckBox switchBox;
}
