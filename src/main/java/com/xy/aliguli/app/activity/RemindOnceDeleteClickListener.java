/*
 * Discards the current recording. It stops any playback, resets the player and the play thumb, and
 * keeps the file path for later deletion. It then clears recordFilePath and sends message 101 to
 * swap the record views back.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

import com.xy.aliguli.app.R;

class RemindOnceDeleteClickListener implements View.OnClickListener {
	final RemindOnceActivity activity;
	RemindOnceDeleteClickListener(RemindOnceActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// 停止播放
		if (activity.audioRecorder != null && activity.audioRecorder.isPlaying()) {
			activity.audioRecorder.stop();
			// the next play starts the new recording afresh
			activity.audioRecorder.setPlayer(null);
			activity.progressBar.setThumb(activity.getResources().getDrawable(R.drawable.remind_progress_play));
			activity.uiHandler.removeCallbacks(activity.progressUpdater);
		}
		// The file is not deleted here; the save response handler deletes these paths only after
		// the server accepts the save.
		activity.discardedFiles.add(activity.recordFilePath);
		activity.recordFilePath = "";
		activity.messageHandler.sendEmptyMessage(101);
	}
}
