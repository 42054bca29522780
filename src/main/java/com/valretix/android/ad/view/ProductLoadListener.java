/*
 * Bridges the provider's callbacks to the ad view: a loaded product goes to onProductReady, while
 * errors and failed loads without a product reach the listener as onAdFailed.
 */
package com.valretix.android.ad.view;

import android.util.Log;

import com.valretix.android.ad.AdConstants;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.provider.ProductListener;

final class ProductLoadListener implements ProductListener {
	
	private PreemptiveAdView adView;
	
	ProductLoadListener(PreemptiveAdView adView){
		this.adView = adView;
	}

	@Override
	public void onProductLoaded(Product product) {
		adView.onProductReady(product);

	}

	@Override
	public void onLoadFailed(Product product) {
		// A failed load that still carries a product does not notify the listener; it is only
		// logged in debug mode.
		if (adView.listener != null && product == null) {
			adView.listener.onAdFailed();
		}
		if (AdConstants.debugEnabled) {
			String error;
			if (product != null) {
				error = product.product_name + "product is load";
			} else {
				error = "load ad_info_detail failed";
			}
			Log.e("PreemptiveAdView", error);
		}
	}
	@Override
	public void onError(){
		if(adView.listener!=null){
			adView.listener.onAdFailed();
		}
	}

}
