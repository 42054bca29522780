package com.valretix.android.ad.customized;

import com.valretix.android.ad.report.AdClickReporter;

/**
 * AdClickReporter gets one of these with each click of a NativeAdItem. onResult takes no action.
 */
final class ReportCallback implements AdClickReporter.ClickCallback {
	private NativeAdItem adItem;

	ReportCallback(NativeAdItem item) {
	}

	@Override
	public void onResult(String error) {
	}
}
