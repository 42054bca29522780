package com.valretix.android.ad;

import com.valretix.lib.util.CacheCleaner;

final class RateReportTask implements Runnable{

	private AdPlugin plugin;
	
	private final int sampleRate;

	RateReportTask(AdPlugin _plugin, int _sampleRate) {
		this.sampleRate = _sampleRate;
	}
	
	@Override
	public final void run() {
		// A rate of zero or below falls back to 100 before the cache cleaner runs.
		int adjustSampleRate = this.sampleRate <= 0 ? 100 : this.sampleRate;
		new CacheCleaner(AdConstants.picturesDir, adjustSampleRate).clean();
	}
}
