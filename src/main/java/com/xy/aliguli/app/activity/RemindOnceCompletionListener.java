/*
 * Created by the play listener for each new playback; when the player finishes, it reaches the
 * activity through that listener to cancel progressUpdater on uiHandler and send message 103.
 */
package com.xy.aliguli.app.activity;

import android.media.MediaPlayer;

class RemindOnceCompletionListener implements MediaPlayer.OnCompletionListener {
	final RemindOncePlayClickListener playClickListener;
	RemindOnceCompletionListener(RemindOncePlayClickListener playClickListener) {
		this.playClickListener = playClickListener;
	}
	@Override
	public void onCompletion(MediaPlayer player) {
		// 完成后停止刷新播放进度
		playClickListener.activity.uiHandler.removeCallbacks(playClickListener.activity.progressUpdater);
		// 播放完成修改进度条图标，并刷新进度条为0
		playClickListener.activity.messageHandler.sendEmptyMessage(103);
	}
}
