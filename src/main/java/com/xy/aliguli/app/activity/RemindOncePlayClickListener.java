/*
 * Toggles playback of the recorded reminder. A click while playing pauses and stops the progress
 * updates. Otherwise it plays or resumes the file at recordFilePath, switches the thumb to pause
 * and starts progressUpdater. Nothing happens while audioRecorder is null.
 */
package com.xy.aliguli.app.activity;

import android.view.View;

import com.xy.aliguli.app.R;

import java.io.File;

class RemindOncePlayClickListener implements View.OnClickListener {

	final RemindOnceActivity activity;

	RemindOncePlayClickListener(RemindOnceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.audioRecorder != null) {
			if (activity.audioRecorder.isPlaying()) {
				activity.audioRecorder.pause();
				activity.progressBar.setThumb(activity.getResources().getDrawable(R.drawable.remind_progress_play));
				activity.uiHandler.removeCallbacks(activity.progressUpdater);
			} else {
				File audioFile = new File(activity.recordFilePath);
				if (audioFile.exists()&& audioFile.canRead()) {
					// A null player means nothing is loaded, e.g. after delete cleared it, so
					// playback starts from the file with a new completion listener; otherwise the
					// paused player resumes.
					if (activity.audioRecorder.getPlayer() == null) {
						activity.audioRecorder.playUrl(activity.recordFilePath,new RemindOnceCompletionListener(this));
					} else {
						activity.audioRecorder.resume();
					}
					activity.progressBar.setThumb(activity.getResources().getDrawable(R.drawable.remind_progress_pause));
					// The bar's maximum is the clip duration, so the positions that
					// progressUpdater writes fit the bar directly.
					activity.progressBar.setMax(activity.audioRecorder.getDuration());
					activity.uiHandler.post(activity.progressUpdater);
				} else {
					activity.showToastResId(R.string.remind_voice_error);
				}
			}
		}
	}

}
