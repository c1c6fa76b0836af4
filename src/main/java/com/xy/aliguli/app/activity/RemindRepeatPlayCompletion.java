/*
 * When the clip ends, it stops the progress updater and sends message 103 to messageHandler, which
 * handles the end-of-playback state.
 */
package com.xy.aliguli.app.activity;

import android.media.MediaPlayer;

class RemindRepeatPlayCompletion implements MediaPlayer.OnCompletionListener {

	final RemindRepeatPlayClick playClick;
	
	RemindRepeatPlayCompletion(RemindRepeatPlayClick playClick) {
		super();
		this.playClick = playClick;
	}

	public void onCompletion(MediaPlayer mp) {
		playClick.activity.uiHandler.removeCallbacks(playClick.activity.progressUpdater);
		playClick.activity.messageHandler.sendEmptyMessage(103);
	}
	
	
}
