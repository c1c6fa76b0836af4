/*
 * On a click in the fence tips dialog, turns off the electronic fence preference stored under the
 * current oldInfo IMEI.
 */
package com.xy.aliguli.app;

import android.view.View;

class FenceTipsClickListener implements View.OnClickListener {

	final ActionReceiver receiver;
	FenceTipsClickListener(ActionReceiver receiver) {
		this.receiver = receiver;
	}

	public void onClick(View v) {
				receiver.activity.settings.putBoolean(receiver.activity.app.getOldInfo().getImei() + "_electronic_fence", false);
	}
}
