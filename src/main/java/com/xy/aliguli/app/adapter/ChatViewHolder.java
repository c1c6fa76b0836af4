/*
 * Groups one chat row's views; ChatMessageAdapter fills a fresh one on each getView call and keeps
 * it only while binding.
 */
package com.xy.aliguli.app.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.aliguli.app.view.RoundImageView;

/**
 * 描    述：聊天条目视图缓存
 */
class ChatViewHolder
{
    RoundImageView headImage;
    TextView timeText;
    RelativeLayout contentLayout;
    TextView descText;
    ImageView soundIcon;
    ImageView statusIcon;
    TextView nameText;
}
