/*
 * Handles a tap on the close button: disables the button so further taps are not delivered, hides
 * the ad view, and records analysis event 3 for the product with the view's ad space and source
 * type.
 */
package com.valretix.android.ad.view;

import android.view.View;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.bean.SourceProduct;

// 取消点击的监听器
final class CancelClickListener implements View.OnClickListener {
	private final Product product;
	private PreemptiveAdView adView;

	CancelClickListener(PreemptiveAdView adView, Product product) {
		this.adView = adView;
		this.product = product;
	}

	@Override
	public void onClick(View v) {
		v.setEnabled(false);
		adView.hide();
		SourceProduct source = SourceProduct.create(product, adView.adSpaceId,
				1, adView.sourceType);
		AdPlugin.getInstance().adAnalysis(3,
				source);
	}
}
