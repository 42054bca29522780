package com.valretix.android.ad;

import com.valretix.lib.util.CacheCleaner;

final class PictureCleanTask implements Runnable{

	private AdPlugin plugin;
	
	private final int maxFiles;

	PictureCleanTask(AdPlugin _plugin, int _maxFiles) {
		this.maxFiles = _maxFiles;
	}
	
	@Override
	public final void run() {
		// A maximum of zero or below falls back to 100 before the cache cleaner runs.
		int adjustMaxFiles = this.maxFiles <= 0 ? 100 : this.maxFiles;
		new CacheCleaner(AdConstants.picturesDir, adjustMaxFiles).clean();
	}
}
