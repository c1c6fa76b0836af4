/*
 * Base activity that registers itself with the receiver registry as a message marker in onCreate
 * and again in onRestart. It unregisters in finish, so subclasses get messages only between those
 * points.
 */
package com.xy.aliguli.app;

import android.os.Bundle;

import com.xy.aliguli.app.net.MessageMarker;
import com.xy.aliguli.app.net.ReceiverRegistry;

public abstract class BaseActivity2 extends BaseActivity implements
		MessageMarker {

	@Override
	public void finish() {
		super.finish();
		ReceiverRegistry.unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReceiverRegistry.register(this, this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ReceiverRegistry.register(this, this);
	}
}
