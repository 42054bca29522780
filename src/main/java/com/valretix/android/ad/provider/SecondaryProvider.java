package com.valretix.android.ad.provider;

import com.valretix.android.ad.bean.Product;

/**
 * The banner provider: the same ads/notembedded request and choice as PreemptiveProvider, for
 * the banner subtypes.
 */
final class SecondaryProvider extends BaseProvider {
	private final PreemptiveProvider source;

	SecondaryProvider(int subtype, String blockId) {
		source = new PreemptiveProvider(subtype, blockId);
	}

	@Override
	protected void onEvent(ProviderEvent event) {
	}

	@Override
	public void requestAd(ProductListener listener) {
		source.requestAd(listener);
	}

	@Override
	protected Product getCachedProduct() {
		return source.getCachedProduct();
	}

	@Override
	protected void cacheProduct(Product product) {
		source.cacheProduct(product);
	}
}
