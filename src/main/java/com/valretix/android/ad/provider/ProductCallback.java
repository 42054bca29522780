/*
 * Receives one loaded product, or onFailed when the load fails.
 */
package com.valretix.android.ad.provider;

import com.valretix.android.ad.bean.Product;

public interface ProductCallback {
	void onProductLoaded(Product product);

	void onFailed();
}
