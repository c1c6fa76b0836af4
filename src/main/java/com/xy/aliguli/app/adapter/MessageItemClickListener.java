/*
 * Forwards a tap on a chat bubble to the adapter's OnMessageClickListener with the message the row
 * was bound to; the listener is read at tap time, and nothing happens when none is set.
 */
package com.xy.aliguli.app.adapter;

import android.view.View;

import com.xy.aliguli.app.entity.MessageEntity;

/**
 * 描    述：消息内容点击
 */
class MessageItemClickListener implements View.OnClickListener
{
    final ChatMessageAdapter adapter;
    private final MessageEntity entity;
    
    MessageItemClickListener(ChatMessageAdapter aAdapter, MessageEntity entity)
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
