/*
 * Timer task used by scheduleFinish to finish an activity after a delay; an exception from finish
 * is printed rather than propagated.
 */
package com.xy.aliguli.app;

import java.util.TimerTask;

class FinishActivityTask extends TimerTask {

    final BaseActivity activity;

    FinishActivityTask(BaseActivity activity) {
      this.activity = activity;
    }

    public void run() {
      try {
        activity.finish();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
}
