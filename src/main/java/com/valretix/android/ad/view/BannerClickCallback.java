package com.valretix.android.ad.view;

import com.valretix.android.ad.report.AdClickReporter;

/**
 * Hands the outcome of a banner click to the banner's listener.
 */
final class BannerClickCallback implements AdClickReporter.ClickCallback {

    private final BannerClickListener clickListener;

    BannerClickCallback(BannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(String url) {
        if (clickListener.view.adListener != null) {
            clickListener.view.adListener.onAdClicked(url);
        }
    }
}
