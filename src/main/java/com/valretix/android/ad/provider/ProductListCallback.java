/*
 * Receives a loaded product list, or onFailed when the load fails.
 */
package com.valretix.android.ad.provider;

import com.valretix.android.ad.bean.Product;

import java.util.ArrayList;

public interface ProductListCallback {
	void onProductsLoaded(ArrayList<Product> products);

	void onFailed();
}
