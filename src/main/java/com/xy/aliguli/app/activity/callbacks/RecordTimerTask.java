/*
 * Timer task run once a second on the recording Timer thread; it only posts message 1001 to the
 * fragment's uiHandler, which updates the views.
 */
package com.xy.aliguli.app.activity.callbacks;

import android.os.Message;

import java.util.TimerTask;

class RecordTimerTask extends TimerTask {

    final OralMessageFragment fragment;
    RecordTimerTask(OralMessageFragment fragment){
        this.fragment= fragment;
    }
    @Override
    public void run() {
        Message msg = fragment.uiHandler.obtainMessage();
        msg.what = 1001;
        fragment.uiHandler.sendMessage(msg);
    }
}
