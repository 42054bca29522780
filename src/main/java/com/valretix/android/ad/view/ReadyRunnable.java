/*
 * Posted by showWhenReady, so the parent's showWhenReady runs on the handler's thread.
 */
package com.valretix.android.ad.view;

final class ReadyRunnable implements Runnable {
	private BannerContainer banner;
	ReadyRunnable(BannerContainer banner) {
		this.banner = banner;
	}
	@Override
	public final void run() {
		banner.superShowWhenReady();
	}
}
