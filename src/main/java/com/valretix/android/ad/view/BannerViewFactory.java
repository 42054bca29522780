/*
 * Supplies the pages of a banner's ViewSwitcher: each call to makeView returns a new, empty
 * RelativeLayout for the image callback to fill later.
 */
package com.valretix.android.ad.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

/**
 * Description: 构造View
 */
final class BannerViewFactory implements ViewSwitcher.ViewFactory {

    private BannerAdView owner;

    BannerViewFactory(BannerAdView adView) {
        this.owner = adView;
    }

    @Override
    public final View makeView() {
        RelativeLayout view = new RelativeLayout(owner.context);
        return view;
    }
}
