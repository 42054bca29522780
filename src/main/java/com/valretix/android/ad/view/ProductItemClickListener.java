/*
 * Handles a tap on a product row. It takes the product at the tapped position, records an analysis
 * event for it and sends a click request to the click reporter without a callback.
 */
package com.valretix.android.ad.view;

import android.view.View;
import android.widget.AdapterView;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.bean.SourceProduct;
import com.valretix.android.ad.report.AdClickReporter;

import java.util.ArrayList;

final class ProductItemClickListener implements AdapterView.OnItemClickListener  {
	private ProductListUpdater updater;
	
	private final ArrayList products;
	ProductItemClickListener(ProductListUpdater updater, ArrayList products) {
		this.products = products;
		this.updater = updater;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The position indexes the same list the updater gave the new adapter, so the row and the
		// product agree. The cast is needed because the list is raw.
		Product product = (Product) products.get(position);
		final SourceProduct data = 
				SourceProduct.create(product, updater
				.banner.placementId, 3, 0);
		// 上报点击统计
		AdPlugin.getInstance().adAnalysis(4, 
				SourceProduct.create(product, updater
						.banner.placementId, 3, 0));
		// 发送点击广告请求
		AdClickReporter.getInstance().handleClick(data, null);
	}
}
