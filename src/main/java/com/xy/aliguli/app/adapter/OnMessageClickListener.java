/*
 * Callback for taps on a chat message's bubble or status icon, given that row's message.
 */
package com.xy.aliguli.app.adapter;

import com.xy.aliguli.app.entity.MessageEntity;

/**
 * 描    述：消息点击事件监听
 */
public interface OnMessageClickListener
{
    public void onMessageClick(MessageEntity message);
}
