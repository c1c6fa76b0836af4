/*
 * Toggles playback of the recorded reminder. While playing, it pauses and stops progress updates.
 * Otherwise, if the file at filePath is readable, it resumes the existing player or starts a new
 * one, switches the thumb to pause and starts the progress updater. Nothing happens while
 * audioRecorder is null.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

import com.xy.aliguli.app.R;

import java.io.File;

class RemindRepeatPlayClick implements View.OnClickListener {

	final RemindRepeatActivity activity;

	RemindRepeatPlayClick(RemindRepeatActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.audioRecorder != null) {
			if (activity.audioRecorder.isPlaying()) {
				activity.audioRecorder.pause();
				activity.progressBar.setThumb(activity.getResources()
						.getDrawable(R.drawable.remind_progress_play));
				// Removing the callbacks leaves the bar at its paused position.
				activity.uiHandler.removeCallbacks(activity.progressUpdater);
			} else {
				File voiceFile = new File(activity.filePath);
				if (voiceFile.exists() && voiceFile.canRead()) {
					// A non-null player means playback was paused, so it resumes.
					// RemindRepeatDeleteClick clears the player so a new recording starts from the
					// beginning.
					if (activity.audioRecorder.getPlayer() != null) {
						activity.audioRecorder
								.resume();
					} else {
						activity.audioRecorder.playUrl(
								activity.filePath,
								new RemindRepeatPlayCompletion(
										this));
					}
					activity.progressBar.setThumb(activity.getResources()
							.getDrawable(R.drawable.remind_progress_pause));
					// The bar's max follows the clip duration, and progressUpdater is posted to advance
					// it.
					activity.progressBar.setMax(activity.audioRecorder.getDuration());
					activity.uiHandler.post(activity.progressUpdater);
				} else {
					activity
							.showToastResId(R.string.remind_voice_error);
				}
			}
		}
	}
}
