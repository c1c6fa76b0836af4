/*
 * Callback the crash handler's save task invokes with the crash log file.
 */
package com.xy.aliguli.app.crash;

import java.io.File;

public interface CrashCallback {

	/**
	 * Called after Crash Log has been saved.
	 */
	void onCrashLogSaved(File logFile);
}
