package com.xy.aliguli.app.adapter;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * 描    述：声音播放动画任务，定时刷新列表
 */
class VoiceAnimationTask extends TimerTask
{
    /**
     * One-shot redraw that lets getView step the voice animation frame.
     */
    final ChatMessageAdapter adapter;
    VoiceAnimationTask(ChatMessageAdapter aAdapter)
    {
        adapter = aAdapter;
    }
    
    @Override
    public void run()
    {
        // The timer runs this on its own thread; the redraw is posted to the main thread, where
        // this runs again.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            new Handler(Looper.getMainLooper()).post(this);
            return;
        }
        adapter.notifyDataSetChanged();
    }
}
