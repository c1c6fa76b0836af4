/*
 * When guide playback completes, starts the raw guide1 resource on the activity's guidePlayer,
 * only if the player exists and the locale contains "cn", passing no listener for that follow-up.
 */
package com.xy.aliguli.app.activity;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.xy.aliguli.app.R;

class GuideCompletionListener implements MediaPlayer.OnCompletionListener {

	final GuideActivity activity;

	GuideCompletionListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (activity.guidePlayer != null && activity.locale.contains("cn")) {
			AssetFileDescriptor afd = activity.getResources()
					.openRawResourceFd(R.raw.guide1);
			activity.guidePlayer.playAssetWithListener(afd, null);
		}
	}

}
