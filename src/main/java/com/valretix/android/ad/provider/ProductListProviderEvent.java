package com.valretix.android.ad.provider;

import com.valretix.android.ad.bean.Product;

import java.util.ArrayList;

/**
 * Events of a list request: the list received (preloaded), the list stored (loaded), or failure.
 */
public interface ProductListProviderEvent {
	void onProductsPreloaded(ArrayList<Product> products);

	void onProductsLoaded(ArrayList<Product> products);

	void onFailed();
}
