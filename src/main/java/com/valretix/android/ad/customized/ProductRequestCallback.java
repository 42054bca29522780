package com.valretix.android.ad.customized;

import com.valretix.core.http.callback.ResponseCallback;

/**
 * Handles the response of a product request for a NativeAdProvider.LoadTask.
 */
final class ProductRequestCallback extends ResponseCallback<NativeAdProvider.InnnerProduct> {
	private NativeAdProvider.LoadTask callback;

	ProductRequestCallback(NativeAdProvider.LoadTask task) {
	}
}
