package com.valretix.android.ad.provider;

import com.valretix.android.ad.bean.Product;

/**
 * Hears of one product request: first the product chosen (onResult), then, once its picture is
 * in the cache, onProductLoaded; or onLoadFailed when there is no product or no picture.
 */
public interface ProductListener {
	void onProductLoaded(Product product);

	default void onResult(Product product) {
		if (product == null) {
			onLoadFailed(null);
		}
	}

	default void onLoadFailed(Product product) {
		onLoadFailed();
	}

	default void onLoadFailed() {
	}

	default void onProductEmpty(Product product) {
	}

	default void onError() {
	}
}
