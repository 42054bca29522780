/*
 * Forwards a tap on the banner image to the banner's ad item through its performClick, so the item
 * handles the click.
 */
package com.valretix.android.ad.customized;

import android.view.View;

final class BannerClickListener implements View.OnClickListener {
    private NativeAdBannerView banner;

    BannerClickListener(NativeAdBannerView nativeAdBannerView) {
        this.banner = nativeAdBannerView;
    }

    @Override
    public final void onClick(View v) {
        this.banner.item.performClick();
    }

}
