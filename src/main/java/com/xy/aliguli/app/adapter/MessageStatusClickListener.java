/*
 * Forwards a tap on an outgoing message's status icon to the adapter's OnMessageClickListener, the
 * same callback a bubble tap uses; nothing happens when no listener is set.
 */
package com.xy.aliguli.app.adapter;

import android.view.View;

import com.xy.aliguli.app.entity.MessageEntity;

/**
 * 描    述：消息状态图标点击
 */
class MessageStatusClickListener implements View.OnClickListener
{
    final ChatMessageAdapter adapter;
    private final MessageEntity entity;
    
    MessageStatusClickListener(ChatMessageAdapter aAdapter, MessageEntity entity)
    {
        adapter = aAdapter;
        this.entity = entity;
    }
    
    @Override
    public void onClick(View v)
    {
        if (adapter.clickListener != null)
        {
            adapter.clickListener.onMessageClick(entity);
        }
    }
}
