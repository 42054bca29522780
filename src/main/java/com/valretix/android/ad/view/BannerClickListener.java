/*
 * Handles a banner click in two steps. It logs an analysis event for the bound product, then sends
 * that product with the view's placement and ad type to the click reporter. The reporter gets a
 * callback that refers back to this listener.
 */
package com.valretix.android.ad.view;

import android.view.View;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.bean.SourceProduct;
import com.valretix.android.ad.report.AdClickReporter;

/**
 *	Banner点击监听类
 */
final class BannerClickListener implements View.OnClickListener {
	BaseBannerView view;
	
	/**初始化BannerClickListener
	 * @param view 绑定的view
	 * @param product 绑定的产品*/
	BannerClickListener(BaseBannerView view, Product product) {
		super();
		this.view = view;
		this.product = product;
	}

	@Override
	public final void onClick(View v) {
		// Two SourceProduct objects are built from the same arguments: one for the analysis event
		// and one for the click request.
		AdPlugin.getInstance().adAnalysis(
				4, SourceProduct.create(product, view.placementId, 2, view.adType));
		AdClickReporter.getInstance().handleClick(
				SourceProduct.create(product, view.placementId, 2, view.adType),
				new BannerClickCallback(this));
	}

	/**此banner引用的产品*/
	private final Product product;
}
