/*
 * Handles a tap on a product row: wraps the product and the owning item's slotId in a
 * SourceProduct, records it through AdPlugin, then passes it to AdClickReporter.
 */
package com.valretix.android.ad.view;

import android.view.View;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.bean.SourceProduct;
import com.valretix.android.ad.report.AdClickReporter;

final class ProductClickListener implements View.OnClickListener {

    private final Product product;
    private AdListItemView owner;

    ProductClickListener(AdListItemView owner, Product product) {
        this.owner = owner;
        this.product = product;
    }

    @Override
    public final void onClick(View v) {

        // One SourceProduct instance feeds both the record and the click handling.
        SourceProduct sourceProduct = SourceProduct.create(product, owner.slotId, 3, 0);

        AdPlugin.getInstance().adAnalysis(4, sourceProduct);

        AdClickReporter.getInstance().handleClick(sourceProduct, null);

    }
}
