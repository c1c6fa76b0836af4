package com.xy.aliguli.app.activity;

import android.view.View;

import com.xy.aliguli.app.R;

class RemindRepeatDeleteClick implements View.OnClickListener {
	
	final RemindRepeatActivity activity;
	
	RemindRepeatDeleteClick(RemindRepeatActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.audioRecorder != null && activity.audioRecorder.isPlaying()) {
			activity.audioRecorder.stop();
			// the next play starts the new recording afresh
			activity.audioRecorder.setPlayer(null);
			activity.progressBar.setThumb(activity.getResources().getDrawable(
					R.drawable.remind_progress_play));
			activity.uiHandler.removeCallbacks(activity.progressUpdater);
		}

		// The old path is queued in discardedFiles. Those files are deleted only after a successful
		// submit.
		activity.discardedFiles.add(activity.filePath);
		activity.filePath = "";
		// An empty filePath makes later save and play see no recording.
		activity.messageHandler.sendEmptyMessage(101);
	}
}
