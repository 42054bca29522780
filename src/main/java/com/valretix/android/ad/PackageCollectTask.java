/*
 * Runs in the background to find which stored packages are installed on the device. It publishes
 * their ids, joined by SEPARATOR, to the owning PackageCollector and then clears its collecting
 * flag.
 */
package com.valretix.android.ad;

import android.content.Context;
import android.util.Log;

import com.valretix.android.ad.bean.PackageInfo;
import com.valretix.lib.util.DisplayUtils;

import java.util.ArrayList;

/**
 * 包名搜集任务
 *
 */
final class PackageCollectTask implements Runnable{

	private PackageCollector owner;
	
	PackageCollectTask (PackageCollector owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
        StringBuilder parseIds = new StringBuilder();
        StringBuilder pkgs = new StringBuilder(); // 已安装的包名
        // Needs the AdPlugin singleton to already have an application context.
        Context context = AdPlugin.getInstance().getApplicationContext();
        
        // 读取保存的包信息
        AdDataStore.setContext(context);
        ArrayList<PackageInfo> packageInfos = AdDataStore.getPackageInfos();

        // A null list skips to the end, where collecting is still cleared.
        if (packageInfos != null && packageInfos.size() >= 0) {
        	int installed = 0;
        	for (PackageInfo packageInfo : packageInfos) {
                if (DisplayUtils.isAppInstalled(context, packageInfo.pkg)) {
                    // A separator goes before each installed entry except the first. For example,
                    // installed ids 3 and 7 with an uninstalled 5 between them give "3|7".
                    if (installed != 0) {
                    	parseIds.append(PackageCollector.SEPARATOR);
                        pkgs.append(PackageCollector.SEPARATOR);
                    }
                    parseIds.append(packageInfo.id);
                    pkgs.append(packageInfo.pkg);
                    installed++;
                }
        	}
        	// collecting is cleared on both paths, so a later startCollect call can run a new
        	// scan.
        	owner.collecting = false;
        	// The published ids are replaced as a whole by the new builder; the old one stays intact
        	// for readers that still hold it.
        	owner.ids = parseIds;
        	if (AdConstants.debugEnabled) {
        		Log.d("PackageInfoCollector", "collected ids:" + owner.ids.toString());
        		Log.d("PackageInfoCollector", "collected pkgs:" + pkgs.toString());
			}
        	return;
        }
        
        if (AdConstants.debugEnabled) {
        	Log.d("PackageInfoCollector", "Collected package is empty!");
		}
        
        owner.collecting = false;
	}

}
