/*
 * Handles the package-info reply. A non-empty list has its timestamp saved and is then stored by a
 * CollectThread, which starts the local scan when it finishes. An empty reply or an error starts
 * the scan at once, using the data already stored.
 */
package com.valretix.android.ad;

import android.util.Log;

import com.valretix.android.ad.bean.CollectedPackages;
import com.valretix.lib.internal.ServerError;
import com.valretix.lib.internal.ResponseCallback;

/**
 * collectedPackages信息获取监听器
 *
 */
final class CollectedPackagesListener implements ResponseCallback {

	final PackageCollector owner;
	
	CollectedPackagesListener(PackageCollector owner) {
		this.owner =  owner;
	}
	
	@Override
	public final void onSuccess(Object object) {
		// A null reply returns here and starts no scan.
		if (object == null) {
			return;
		}
		
		CollectedPackages packages = (CollectedPackages) object;
		if (packages.pkgs != null && packages.pkgs.size() > 0) {
			PackageCollector.saveLastModify(packages.last_modify);
			// The scan waits until the save has finished, through CollectCallback, so it reads the
			// new list.
			owner.new CollectThread(packages, new PackageCollector.CollectCallback(this)).start();
		} else {
			if (AdConstants.debugEnabled) {
				Log.d("PackageInfoCollector", "Don't need to update collected package config");
			}
			owner.startCollect();
		}
	};
	
	@Override
	public final void onError(ServerError error) {
		if (AdConstants.debugEnabled) {
			Log.d("PackageInfoCollector", error.toString());
		}
		owner.startCollect();
	};
}
