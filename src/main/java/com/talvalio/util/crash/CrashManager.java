/*
 * Installs a CrashHandler as the process-wide default uncaught exception handler.
 */
package com.talvalio.util.crash;

/**
 * 捕获系统异常
 */
public class CrashManager {
	public static void start() {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}
}
