/*
 * Forwards each received intent unchanged to the download manager singleton's onPackageAdded; the
 * service is held only to obtain that singleton.
 */
package com.valretix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valretix.android.service.download.DownloadManager;

/**
 * Tells the download manager that a package was installed.
 */
public class PackageChangedReceiver extends BroadcastReceiver {
	private final ValretixService service;

	public PackageChangedReceiver(ValretixService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadManager.getInstance(service).onPackageAdded(intent);
	}
}
