/*
 * Crash callback that prints a completion line to standard output when the crash handler reports
 * the log file saved.
 */
package com.xy.aliguli.app;

import com.xy.aliguli.app.crash.CrashCallback;

import java.io.File;

class CrashLogListener implements CrashCallback {

	final BaseApplication application;

	CrashLogListener(BaseApplication application) {
		this.application = application;
	}

	@Override
	public void onCrashLogSaved(File logFile) {
		System.out.println("Crash Log Save Complete");
	}
}
