/*
 * Reports a product list to a PluginResultListener by serializing each product with toJson and
 * wrapping the resulting strings with PluginResult.fromList. A null or empty list gives a result
 * built from an empty list, not an error. Failure is reported as a bare ERROR result.
 */
package com.valretix.android.ad;

import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.provider.ProductListCallback;
import com.valretix.lib.plugin.PluginResult;
import com.valretix.lib.plugin.PluginResultListener;

import java.util.ArrayList;

final class ProductListResultCallback implements ProductListCallback {
	
	final private PluginResultListener resultHandler;
	private AdPlugin plugin;

	ProductListResultCallback(AdPlugin plugin, PluginResultListener _resultHandler) {
		this.resultHandler = _resultHandler;
	}

	@Override
	public final void onFailed() {
		if (resultHandler != null){
			PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.ERROR);
			resultHandler.onHandlePluginResult(pluginResult);
		}
	}

	@Override
	public final void onProductsLoaded(ArrayList<Product> products) {
		if (resultHandler != null){
			ArrayList<String> productStringList = new ArrayList<String>();
			// Null and empty inputs both leave productStringList empty; a null element inside a
			// non-empty list throws on toJson.
			if (products != null &&  products.size() > 0){
				for (Product product : products) {
					productStringList.add(product.toJson());
				}
					
			}
			if (resultHandler != null){
				PluginResult pluginResult = PluginResult.fromList(productStringList);
				resultHandler.onHandlePluginResult(pluginResult);
			}
		}
		
	}

}
