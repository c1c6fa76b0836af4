/*
 * Caches one set-admin row's views; SetAdminAdapter keeps it as the row view's tag and refills
 * every field with findViewById on each bind.
 */
package com.xy.aliguli.app.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.aliguli.app.view.RoundImageView;

/**
 * 描    述：群主设置条目视图缓存
 */
public class AdminViewHolder
{
    final SetAdminAdapter adapter;
    public AdminViewHolder(SetAdminAdapter aAdapter)
    {
        adapter = aAdapter;
    }
    
    RoundImageView headImage;
    TextView nameText;
    TextView phoneText;
    ImageView divider;
    CheckBox checkBox;
}
