/*
 * Rewinds the MediaPlayer to the start once playback completes, so the next start plays from the
 * beginning.
 */
package com.xy.aliguli.app.activity;

import android.media.MediaPlayer;

class CapturePlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final CaptureActivity activity;

	CapturePlaybackCompletionListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.seekTo(0);
	}
}
