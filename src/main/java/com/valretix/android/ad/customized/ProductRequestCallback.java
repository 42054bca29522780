package com.valretix.android.ad.customized;

import com.google.gson.reflect.TypeToken;

/**
 * Handles the response of a product request for a NativeAdProvider.LoadTask.
 */
final class ProductRequestCallback extends TypeToken<NativeAdProvider.InnnerProduct> {
	private NativeAdProvider.LoadTask callback;

	ProductRequestCallback(NativeAdProvider.LoadTask task) {
	}
}
