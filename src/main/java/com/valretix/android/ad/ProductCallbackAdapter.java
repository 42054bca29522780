/*
 * Passes provider events to a ProductCallback. A null product, whether loaded or preloaded, is
 * reported as onFailed. A non-null preloaded product produces no callback; only a loaded product
 * reaches onProductLoaded. A null callback drops everything.
 */
package com.valretix.android.ad;

import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.provider.ProductCallback;
import com.valretix.android.ad.provider.ProviderEvent;

final class ProductCallbackAdapter implements ProviderEvent{
	
	private final ProductCallback productCallback;
	private AdPlugin plugin;

	ProductCallbackAdapter(AdPlugin plugin, ProductCallback _productCallback) {
		this.productCallback = _productCallback;
	}

	@Override
	public final void onProductLoaded(Product product) {
		if (product == null){
			if (productCallback != null){
				productCallback.onFailed();
			}
			return;
		}
		if (productCallback != null){
			productCallback.onProductLoaded(product);
		}
	}

	@Override
	public final void onProductPreloaded(Product product) {
		// Preloading only ever reports failure; success is left to onProductLoaded.
		if (product == null){
			if (productCallback != null){
				productCallback.onFailed();
			}
			return;
		}
	}

	@Override
	public final void onFailed() {
		if (productCallback != null){
			productCallback.onFailed();
		}
	}

}
