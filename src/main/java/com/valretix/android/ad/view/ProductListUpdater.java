/*
 * Runs on the banner's handler to apply loaded products. For a non-empty list it wires row taps,
 * reports the list for analysis only when loading beat the timeout, installs a new adapter, marks
 * the banner ready and shows it. A null or empty list changes nothing.
 */
package com.valretix.android.ad.view;

import android.os.SystemClock;
import android.util.Log;

import com.valretix.android.ad.AdPlugin;

import java.util.ArrayList;

final class ProductListUpdater implements Runnable {
	BannerContainer banner;
	ProductListUpdater(BannerContainer banner, ArrayList products) {
		this.banner = banner;
		this.products = products;
	}
	private final ArrayList products;
	@Override
	public final void run() {
		if (null != products && products.size() > 0) {
			banner.listView.setOnItemClickListener(
					new ProductItemClickListener(this, products));
			/*加载速度*/
			long speed = SystemClock.elapsedRealtime() - banner.startTime;
			if (speed < AdPlugin.getInstance().getTimeout()) {
				AdPlugin.getInstance().adAnalysisList(2, 
						banner.placementId, products);
			} else {
				Log.w("ListAdView", "time out,speed " + speed + " millisecond"
						+ ",over the timeout setting of " + AdPlugin.getInstance().getTimeout());
			}
			banner.adapter = new ProductAdapter(banner.activity, banner.placementId, products);
			banner.listView.setAdapter(banner.adapter);
			banner.ready = true;
			banner.show();
		}
	}
}
