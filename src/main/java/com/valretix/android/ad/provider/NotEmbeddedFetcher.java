/*
 * Runs one blocking request for the notembedded ad list on a pool thread and hands the outcome
 * back to the PreemptiveProvider that created it. It builds the query from the current filter
 * values plus app key, channel, block, screen type and installed-package ids. A ServerError result
 * goes to handleError, and any other result is cast to a product list for handleProducts, with the
 * same listener in both cases.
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
import com.valretix.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * notembedded单次数据请求
 */
final class NotEmbeddedFetcher implements Runnable {

	private final ProductListener listener;
	private PreemptiveProvider owner;

	NotEmbeddedFetcher(PreemptiveProvider owner, ProductListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public final void run() {
		AdPlugin plugin = AdPlugin.getInstance();
		Context context = plugin.getApplicationContext();
		plugin.adAnalysis(1, 1, owner.subtype, owner.blockId, 0);
		// The filter values are copied into a new map, so the keys added below do not change the
		// map held by the filter manager.
		HashMap<String, Object> queryParams = new HashMap<>(FilterProviderManager.getInstance(context).getFilterValues());
		queryParams.put("appkey", plugin.getConsumerKey());
		// Subtype 2 sends no subtype parameter at all; every other subtype sends its value.
		if (owner.subtype != 2) {
			queryParams.put("subtype", owner.subtype);
		}
		queryParams.put("channel_id", plugin.getChannel());
		queryParams.put("block_id", owner.blockId);
		queryParams.put("screen_type", ImageUtils.getScreenType(context));
		queryParams.put("pkglist", PackageCollector.getInstance().getIds());
		// This call blocks the executor thread until the server answers; ProductListType gives the
		// type the response is parsed into.
		Object result = AdHttpClient.requestSyncWithType("GET", LibConfig.serverUrl + "ads/notembedded",
				queryParams, new ProductListType(NotEmbeddedFetcher.this).getType());

		if (result instanceof ServerError) {
			owner.handleError((ServerError) result, listener);
		} else {
			owner.handleProducts((ArrayList<Product>) result, listener);
		}
	}

}
