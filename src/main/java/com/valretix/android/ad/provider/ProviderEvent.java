package com.valretix.android.ad.provider;

import com.valretix.android.ad.bean.Product;

import java.util.ArrayList;

/**
 * Events of a provider: a single product chosen (preloaded) and ready (loaded), or a product
 * list loaded, each ending in onFailed or onComplete.
 */
public interface ProviderEvent {
	default void onProductPreloaded(Product product) {
	}

	default void onProductLoaded(Product product) {
	}

	default void onFailed() {
	}

	default void onProductsLoaded(ArrayList<Product> products) {
	}

	default void onProductsChanged(ArrayList<Product> products) {
	}

	default void onComplete() {
	}
}
