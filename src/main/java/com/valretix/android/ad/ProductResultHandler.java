/*
 * Converts ProductCallback events into PluginResult values: a loaded product becomes
 * PluginResult.fromJson of its toJson output, and failure becomes a bare ERROR result. Nothing is
 * sent when the listener is null. The plugin argument is not stored.
 */
package com.valretix.android.ad;

import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.provider.ProductCallback;
import com.valretix.lib.plugin.PluginResult;
import com.valretix.lib.plugin.PluginResultListener;

final class ProductResultHandler implements ProductCallback {
	
	final private PluginResultListener resultHandler;
	private AdPlugin plugin;

	ProductResultHandler(AdPlugin plugin, PluginResultListener _resultHandler) {
		this.resultHandler = _resultHandler;
	}

	@Override
	public final void onProductLoaded(Product product) {
		if (resultHandler != null){
			// Calls toJson on product directly, so a null product throws when a listener is
			// present.
			PluginResult pluginResult = PluginResult.fromJson(product.toJson());
			resultHandler.onHandlePluginResult(pluginResult);
		}
	}

	@Override
	public final void onFailed() {
		if (resultHandler != null){
			PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.ERROR);
			resultHandler.onHandlePluginResult(pluginResult);
		}
	}

}
