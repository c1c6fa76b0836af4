package com.xy.aliguli.app;

import java.util.TimerTask;

class FinishActivityTask extends TimerTask {

    final BaseActivity activity;

    FinishActivityTask(BaseActivity a) {
      activity = a;
    }

    public void run() {
      try {
        activity.finish();
      } catch (Exception n) {
        n.printStackTrace();
      }
    }
}
