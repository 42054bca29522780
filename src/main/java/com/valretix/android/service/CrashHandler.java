package com.valretix.android.service;

import android.app.Service;
import android.util.Log;

/**
 * Logs an uncaught exception of the service process, then hands it to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final Service service;
	private final Thread.UncaughtExceptionHandler previous;

	public CrashHandler(Service service) {
		this.service = service;
		this.previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		Log.e("CrashHandler", service.getClass().getSimpleName() + " crashed in " + thread.getName(), error);
		if (previous != null) {
			previous.uncaughtException(thread, error);
		}
	}
}
