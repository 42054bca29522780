/*
 * Handles a tap on the ad image: disables the view against repeat taps, hides the ad, records
 * analysis event 4, then sends a click report whose callback forwards the resulting URL to the
 * view's listener.
 */
package com.valretix.android.ad.view;

import android.view.View;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.bean.SourceProduct;
import com.valretix.android.ad.report.AdClickReporter;

final class ImageClickListener implements View.OnClickListener {
	
	/**
	 * Package-visible so ClickResultCallback can reach the view's listener.
	 */
	PreemptiveAdView adView;
	
	private final Product product;

	ImageClickListener(PreemptiveAdView adView, Product product) {
		this.adView = adView;
		this.product = product;
	}

	@Override
	public void onClick(View v) {
		v.setEnabled(false);
		adView.hide();
		SourceProduct source = SourceProduct.create(product, adView.adSpaceId,
				1, adView.sourceType);
		// 记录广告的点击
		AdPlugin.getInstance().adAnalysis(4,
				source);
		// 上报点击
		ClickResultCallback resultCallback = new ClickResultCallback(this);
		AdClickReporter.getInstance().report(SourceProduct.create(product, adView.adSpaceId,
				1, adView.sourceType), resultCallback);
	}
}
