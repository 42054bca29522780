/*
 * Fetches a block's product list from the ads/notembedded endpoint on ProviderManager's executor
 * and reports it through event callbacks. subscribe and load both use fetch. fetch builds the
 * request from the filter values plus the app's identity, and it stores each list it receives
 * under the block id.
 */
package com.valretix.android.ad.provider;

import android.content.Context;

import com.valretix.android.ad.AdHttpClient;
import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.ImageUtils;
import com.valretix.android.ad.PackageCollector;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.filter.FilterProviderManager;
import com.valretix.lib.config.LibConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The list provider: requests the products of a block from ads/notembedded and keeps the list
 * under the block id (ProviderManager.putProductList).
 */
final class StringKeyProvider implements AdProvider {
	private final String blockId;

	StringKeyProvider(String blockId) {
		this.blockId = blockId;
	}

	@Override
	public void subscribe(final ProductListProviderEvent event) {
		ProviderManager.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Product> products = fetch();
				if (products == null) {
					event.onFailed();
					return;
				}
				// Preloaded fires even for an empty list. Loaded fires only when at least one
				// product came back.
				event.onProductsPreloaded(products);
				if (products.size() > 0) {
					event.onProductsLoaded(products);
				}
			}
		});
	}

	@Override
	public void load(final ProviderEvent event) {
		ProviderManager.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Product> products = fetch();
				if (products == null) {
					event.onFailed();
					return;
				}
				// Unlike subscribe, load reports an empty list as loaded and then signals
				// completion.
				event.onProductsLoaded(products);
				event.onComplete();
			}
		});
	}

	/**
	 * The block's products, stored under the block id; null on a server error.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<Product> fetch() {
		AdPlugin plugin = AdPlugin.getInstance();
		Context context = plugin.getApplicationContext();
		// The filter values are copied into a new map. The fixed keys put next override any filter
		// parameter of the same name, and the manager's own map is not changed.
		HashMap<String, Object> params = new HashMap<>(FilterProviderManager.getInstance(context).getFilterValues());
		params.put("appkey", plugin.getConsumerKey());
		params.put("channel_id", plugin.getChannel());
		params.put("block_id", blockId);
		params.put("screen_type", ImageUtils.getScreenType(context));
		params.put("pkglist", PackageCollector.getInstance().getIds());
		Object result = AdHttpClient.requestSyncWithType("GET", LibConfig.serverUrl + "ads/notembedded", params,
				new ProductListType(this).getType());
		// A null result counts as an empty list. Any other result that is not a list is an error
		// and returns null. An empty list made here is not stored under the block id.
		if (!(result instanceof ArrayList)) {
			return result == null ? new ArrayList<Product>() : null;
		}
		ArrayList<Product> products = (ArrayList<Product>) result;
		ProviderManager.putProductList(blockId, products);
		return products;
	}
}
