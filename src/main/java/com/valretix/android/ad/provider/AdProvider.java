package com.valretix.android.ad.provider;

/**
 * A source of ads for one placement. A provider supports the calls of its kind: single products
 * (types 1 and 2) or product lists (type 3); the others do nothing.
 */
public interface AdProvider {
	/** Whether a ready cached product may answer instead of a new request. */
	default void setCacheEnabled(boolean enabled) {
	}

	/** Same as setCacheEnabled, for views that show a preloaded product. */
	default void setPreloadMode(boolean preload) {
	}

	default void requestProduct(ProductListener listener) {
	}

	default void subscribe(ProviderEvent event) {
	}

	default void subscribe(ProductListProviderEvent event) {
	}

	default void load(ProviderEvent event) {
	}
}
