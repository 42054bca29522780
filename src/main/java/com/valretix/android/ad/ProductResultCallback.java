/*
 * Reports a single loaded product to a PluginResultListener as PluginResult.fromJson of the
 * product's JSON, and reports failure as a bare ERROR result. When a listener is set, the product
 * must be non-null because toJson is called on it directly. A null listener drops both events.
 */
package com.valretix.android.ad;

import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.provider.ProductCallback;
import com.valretix.lib.plugin.PluginResult;
import com.valretix.lib.plugin.PluginResultListener;

final class ProductResultCallback implements ProductCallback {
	
	final private PluginResultListener resultHandler;
	private AdPlugin plugin;

	ProductResultCallback(AdPlugin plugin, PluginResultListener _resultHandler) {
		this.resultHandler = _resultHandler;
	}

	@Override
	public final void onProductLoaded(Product product) {
		if (resultHandler != null){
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
