/*
 * Receives the outcome of a click report and passes the returned URL to the ad view's listener,
 * doing nothing when no listener is set.
 */
package com.valretix.android.ad.view;

import com.valretix.android.ad.report.AdClickReporter;

final class ClickResultCallback implements AdClickReporter.ClickCallback {
	
	private ImageClickListener clickListener;
	
	ClickResultCallback(ImageClickListener clickListener){
		this.clickListener = clickListener;
	}

	@Override
	public void onResult(String url) {
		if (clickListener.adView.listener != null) {
			clickListener.adView.listener.onAdClicked(url);
		}
	}
}
