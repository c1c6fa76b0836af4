/*
 * Runnable the crash handler submits after a crash; it passes the handler's log file to the
 * handler's callback when one is set.
 */
package com.xy.aliguli.app.crash;

class CrashSaveTask implements Runnable {

	final CrashHandler handler;

	CrashSaveTask(CrashHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		if (null != handler.callback) {
			handler.callback.onCrashLogSaved(handler.logFile);
		}
	}
}
