/*
 * Hides the ad view when run; show posts it after show_time seconds.
 */
package com.valretix.android.ad.view;

final class DismissTask implements  Runnable {
	private PreemptiveAdView adView;

	DismissTask(PreemptiveAdView adView){
		this.adView = adView;
	}

	@Override
	public void run() {
		this.adView.hide();
	}
}
