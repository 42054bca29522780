/*
 * Gives single-product providers a shared request path. requestProduct answers from the subclass's
 * cached product when caching is on and that product's details report ready. Otherwise it calls
 * the subclass's requestAd. subscribe adapts this path to ProviderEvent callbacks.
 */
package com.valretix.android.ad.provider;

import com.valretix.android.ad.bean.Product;

/**
 * A single-product provider: a request picks one product and loads its picture; a ready cached
 * product answers at once when the cache is enabled.
 */
public abstract class BaseProvider implements AdProvider {
	/**
	 * Both setCacheEnabled and setPreloadMode write this flag, so whichever is called later wins.
	 */
	boolean useCache;

	protected abstract void onEvent(ProviderEvent event);

	public abstract void requestAd(ProductListener listener);

	protected abstract Product getCachedProduct();

	protected abstract void cacheProduct(Product product);

	@Override
	public void setCacheEnabled(boolean enabled) {
		useCache = enabled;
	}

	@Override
	public void setPreloadMode(boolean preload) {
		useCache = preload;
	}

	@Override
	public void requestProduct(ProductListener listener) {
		if (useCache) {
			Product cached = getCachedProduct();
			if (cached != null && cached.ad_info_detail != null && cached.ad_info_detail.isReady()) {
				listener.onProductLoaded(cached);
				return;
			}
		}
		requestAd(listener);
	}

	@Override
	public void subscribe(final ProviderEvent event) {
		// onEvent receives the event before any product is requested.
		onEvent(event);
		requestProduct(new ProductListener() {
			@Override
			public void onResult(Product product) {
				event.onProductPreloaded(product);
			}

			@Override
			public void onProductLoaded(Product product) {
				event.onProductLoaded(product);
			}

			@Override
			public void onLoadFailed(Product product) {
				event.onFailed();
			}
		});
	}
}
