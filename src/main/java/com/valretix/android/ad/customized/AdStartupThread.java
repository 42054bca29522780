/*
 * On a separate thread, calls initialize on each NativeAdItem cached in NativeAdFactory.adItems,
 * in list order; NativeAdFactory.startLoading starts it.
 */
package com.valretix.android.ad.customized;

import java.util.Iterator;

final class AdStartupThread extends Thread {

	@Override
	public final void run() {
		Iterator<NativeAdItem> iterator = NativeAdFactory.adItems.iterator();
		while (iterator.hasNext()) {
			NativeAdItem item = iterator.next();
			item.initialize();
		}
	}

}
