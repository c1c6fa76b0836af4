/*
 * When a voice message finishes playing, resets that message's play state to 0. It then refreshes
 * the fragment's adapter, reached through the MessageClickListener that created it, so the list
 * redraws with the new state.
 */
package com.xy.aliguli.app.activity.callbacks;

import android.media.MediaPlayer;

import com.xy.aliguli.app.entity.MessageEntity;

class PlayCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final MessageClickListener itemListener;
	private final MessageEntity message;
	
	PlayCompletionListener(MessageClickListener itemListener, MessageEntity message) {
		this.itemListener = itemListener;
		this.message = message;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		if (message != null) {
			message.setPlayState(0);
			itemListener.fragment.adapter.notifyDataSetChanged();
			System.out.println("-------------onCompletion");
		}
	}

}
