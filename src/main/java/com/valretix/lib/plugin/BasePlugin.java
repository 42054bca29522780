/*
 * Gives each plugin its context, set once by initialize() before onInitialize() runs, plus a
 * shared main-thread Handler for posting work.
 */
package com.valretix.lib.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the plugins that ServiceManager creates and initialises with the application context.
 */
public abstract class BasePlugin {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Context context;

	/**
	 * Final, so subclasses cannot skip storing the context; they hook in through onInitialize().
	 */
	final void initialize(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		onInitialize(context);
	}

	protected void onInitialize(Context ctx) {
	}

	public Context getApplicationContext() {
		return context;
	}

	public String getVersion() {
		return "";
	}

	public void post(Runnable task) {
		mainHandler.post(task);
	}
}
