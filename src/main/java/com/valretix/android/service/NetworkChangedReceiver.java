/*
 * On each broadcast it receives, passes the change to the download manager first, then, only if a
 * network is available, asks the analytics singleton to flush its stored events.
 */
package com.valretix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valretix.android.service.analysis.AdAnalysis;
import com.valretix.android.service.download.DownloadManager;
import com.valretix.lib.util.DisplayUtils;

/**
 * On a network change: resumes paused downloads (on Wi-Fi) and posts the stored events.
 */
public class NetworkChangedReceiver extends BroadcastReceiver {
	private final ValretixService service;

	public NetworkChangedReceiver(ValretixService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadManager.getInstance(service).onNetworkChanged(service);
		if (DisplayUtils.isNetworkAvailable(service)) {
			AdAnalysis.getInstance(null).flush();
		}
	}
}
