package com.valretix.android.service.sync;

import com.valretix.android.service.analysis.AdAnalysis;

/**
 * Shortly after the service starts, posts the analytics events stored by earlier runs.
 */
public class SyncTask extends Thread {
	private static final long DELAY = 5000L;

	@Override
	public void run() {
		try {
			Thread.sleep(DELAY);
		} catch (InterruptedException e) {
			return;
		}
		AdAnalysis.getInstance(null).flush();
	}
}
