/*
 * Drives hold-to-record on the record button. Pressing stops any playback and starts recording,
 * moving tracks the finger, and releasing either uploads the clip or, after an upward slide, drops
 * it. Recording is refused while no IMEI of the current old info is known.
 */
package com.xy.aliguli.app.activity.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.StringUtils;

class RecordTouchListener implements View.OnTouchListener {
    final OralMessageFragment fragment;
    RecordTouchListener(OralMessageFragment fragment){
        this.fragment=fragment;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.tipView.setVisibility(View.VISIBLE);

            fragment.moveX=fragment.downX=event.getX();
            fragment.moveY=fragment.downY=event.getY();
            if (fragment.recorder != null) {
                fragment.recorder.stop();
            }
            if (fragment.adapter != null && fragment.adapter.getCurrentMessage() != null) {
                fragment.adapter.getCurrentMessage().setPlayState(0);
                fragment.adapter.notifyDataSetChanged();
            }

            // Returning here leaves the recorder idle; the same check on ACTION_UP then skips
            // stopping it.
            if (fragment.app.getOldInfo() == null || StringUtils.isNullOrEmpty(fragment.app.getOldInfo().getImei())){
                fragment.showMessageRes(R.string.oral_no_old_imei);
                return true;
            }
            fragment.startRecording();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            fragment.tipView.setVisibility(View.GONE);

            if (fragment.app.getOldInfo() == null || StringUtils.isNullOrEmpty(fragment.app.getOldInfo().getImei()))
                return true;
            // A recording cut by the 20 s limit was already stopped and uploaded by
            // RecordTimeoutHandler, so the flag is just cleared.
            if (fragment.recordTimedOut) {
                fragment.recordTimedOut = false;
                return true;
            }
            // 上滑超过阈值时取消录音
            if ((fragment.moveY - fragment.downY) < 0 && Math.abs(fragment.moveY - fragment.downY) > 30) {
                // Reached on an upward slide: Y grows downward, so down at 200 and last move at
                // 150 gives -50, past the 30 px limit. The clip is then stopped but never
                // uploaded.
                try {
                    if (fragment.recorder != null) {
                        fragment.recorder.stopRecording();
                    }

                    fragment.setRecordingAnimating(false);
                    fragment.stopRecordingTimer();
                }catch (Exception e){
                    e.printStackTrace();
                }
                fragment.recordingAnim.setVisibility(View.GONE);
            } else {
                fragment.stopRecording();
            }
        }
        if(event.getAction()== MotionEvent.ACTION_MOVE){
                fragment.moveX=event.getX();
                fragment.moveY=event.getY();
        }
        // Consuming every event, ACTION_DOWN included, keeps the later move and up events coming
        // to this listener.
        return true;
    }
}
