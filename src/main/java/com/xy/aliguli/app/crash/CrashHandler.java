/*
 * Singleton uncaught-exception handler. init must supply the log file and callback before any
 * crash. A crash is appended to the log, and a save task then runs on a single background thread
 * to notify the callback. The crashing thread waits for that task and finally hands the crash to
 * the previous default handler.
 */
package com.xy.aliguli.app.crash;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler instance = new CrashHandler();

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Captured once when this class initializes, so it is whatever default handler existed at that
	 * moment.
	 */
	private static final Thread.UncaughtExceptionHandler defaultHandler = Thread
			.getDefaultUncaughtExceptionHandler();

	private static final ExecutorService executor = Executors
			.newSingleThreadExecutor();

	/**
	 * Crash Log File
	 */
	File logFile;

	/**
	 * Crash Listener
	 */
	CrashCallback callback;

	private Future future;

	public void init(File logFile, CrashCallback callback) {
		this.logFile = logFile;
		this.callback = callback;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable cause) {
		// With no init call logFile is null, and writeLog would throw on it.
		CrashLogger.writeLog(logFile, "CrashHandler", cause.getMessage(), cause);
		future = executor.submit(new CrashSaveTask(this));
		// Blocking the crashing thread until the callback has run keeps notification ahead of the
		// default handler.
		if (!future.isDone()) {
			try {
				future.get();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		defaultHandler.uncaughtException(thread, cause);
	}

}
