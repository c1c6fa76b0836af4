/*
 * Listener given to the fence tips dialog shown from BaseActivity.onResume; its onClick takes no
 * action.
 */
package com.xy.aliguli.app;

import android.view.View;

class BaseActivityClickListener implements View.OnClickListener {

    final BaseActivity activity;

    BaseActivityClickListener(BaseActivity activity) {
      this.activity = activity;
    }

    public void onClick(View v) {
    }
}
