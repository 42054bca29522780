/*
 * Passes product-list provider events to a ProductListCallback. A null or empty preloaded list is
 * reported as onProductsLoaded(null) rather than onFailed, while a non-empty preload is silent.
 * Loaded lists are passed through unchanged, including null.
 */
package com.valretix.android.ad;

import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.provider.ProductListCallback;
import com.valretix.android.ad.provider.ProductListProviderEvent;

import java.util.ArrayList;

final class ProductListCallbackAdapter implements ProductListProviderEvent{
	
	private final ProductListCallback listCallback;
	private AdPlugin plugin;

	ProductListCallbackAdapter(AdPlugin plugin, ProductListCallback _listCallback) {
		this.listCallback = _listCallback;
	}

	@Override
	public final void onProductsPreloaded(ArrayList<Product> products) {
		// For example, an empty preloaded list leads to onProductsLoaded(null), and a list of
		// three products leads to no call.
		if (products == null ||  products.size() <= 0){
			if (listCallback != null){
				listCallback.onProductsLoaded(null);
			}
		}
	}

	@Override
	public final void onProductsLoaded(ArrayList<Product> products) {
		if (listCallback != null){
			listCallback.onProductsLoaded(products);
		}
	}

	@Override
	public final void onFailed() {
		if (listCallback != null){
			listCallback.onFailed();
		}
	}

}
