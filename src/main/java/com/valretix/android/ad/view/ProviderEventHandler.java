/*
 * Receives provider results for a banner container and posts a ProductListUpdater to its handler
 * when the product list is non-empty. Change and completion events are ignored.
 */
package com.valretix.android.ad.view;

import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.provider.ProviderEvent;

import java.util.ArrayList;

final class ProviderEventHandler implements ProviderEvent {
	private BannerContainer banner;
	ProviderEventHandler(BannerContainer banner) {
		this.banner = banner;
	}
	@Override
	public final void onProductsLoaded(ArrayList<Product> products) {
		if (null != products && products.size() > 0) {
			banner.handler.post(new ProductListUpdater(banner, products));
		}
	}
	@Override
	public final void onProductsChanged(ArrayList<Product> products) {
	}
	@Override
	public final void onComplete() {
	}
}
