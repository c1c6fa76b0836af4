/*
 * Handles the once-a-second tick posted by RecordTimerTask. It shows the cancel hint, then a
 * countdown in the last seconds, and ends the recording at twenty seconds.
 */
package com.xy.aliguli.app.activity.callbacks;

import android.os.Handler;
import android.os.Message;

import com.xy.aliguli.app.R;

class RecordTimeoutHandler extends Handler{
    final OralMessageFragment fragment;

    RecordTimeoutHandler(OralMessageFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                if(fragment.recordStartTime == 0) return;
                long elapsedTime = System.currentTimeMillis() - fragment.recordStartTime;

                fragment.recordingTime.setText(R.string.cancel_tips);
                // From second 15 the countdown replaces the hint; at 16 s elapsed it reads 00:04.
                if (elapsedTime / 1000 > 14)
                    fragment.recordingTime.setText( fragment.formatDuration(20 - (elapsedTime / 1000)));
                // recordTimedOut tells the touch listener's ACTION_UP to skip its own stop, since
                // the recording already ended here.
                if (elapsedTime / 1000 >= 20) {
                    fragment.soundDownLayout.setPressed(false);
                    fragment.recordTimedOut = true;
                    fragment.stopRecording();
                }
                break;
        }
    }
}
