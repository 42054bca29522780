/*
 * Reports the result of loading one product's picture: a loaded bitmap caches the product in the
 * provider and reports success, while a null bitmap only reports failure.
 */
package com.valretix.android.ad.provider;

import android.graphics.Bitmap;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.image.ImageLoader;

/**
 * Once the chosen product's picture is loaded, caches the product and tells the listener.
 */
final class ImageLoadCallback implements ImageLoader.ImageLoadCallback {
	private final PreemptiveProvider provider;
	private final ProductListener listener;
	private final Product product;

	ImageLoadCallback(PreemptiveProvider provider, ProductListener listener, Product product, AdPlugin plugin) {
		this.provider = provider;
		this.listener = listener;
		this.product = product;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		// A null bitmap counts as a failed load, so the product is not cached.
		if (bitmap == null) {
			if (listener != null) {
				listener.onLoadFailed(product);
			}
			return;
		}
		// Caching happens even with a null listener.
		provider.cacheProduct(product);
		if (listener != null) {
			listener.onProductLoaded(product);
		}
	}
}
