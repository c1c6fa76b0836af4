package com.xy.aliguli.app;

import android.view.View;

class BaseActivityClickListener implements View.OnClickListener {

    final BaseActivity activity;

    BaseActivityClickListener(BaseActivity a) {
      activity = a;
    }

    public void onClick(View v) {
    }
}
