package com.valretix.android.ad.customized;

import com.google.gson.reflect.TypeToken;

/**
 * The Gson type of the response to a NativeAdProvider.LoadTask's product request.
 */
final class InnnerProductToken extends TypeToken<NativeAdProvider.InnnerProduct> {
	private NativeAdProvider.LoadTask task;

	InnnerProductToken(NativeAdProvider.LoadTask task) {
	}
}
