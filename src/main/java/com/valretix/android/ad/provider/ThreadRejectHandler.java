/*
 * Logs the rejected task and drops it without throwing, so the task never runs and the caller gets
 * no exception.
 */
package com.valretix.android.ad.provider;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

final class ThreadRejectHandler implements RejectedExecutionHandler {

	@Override
	public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		Log.w("Provider", "reject runnable " + r);
	}

}
