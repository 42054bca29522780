/*
 * Runs on the main looper and drives a banner view's carousel through four message codes. A loaded
 * product is bound to the view, cached and followed by a config check. The check schedules a
 * carousel tick after the global carousel_interval, but only when carousel is on both in the
 * config and for the view. The tick requests a new product, which comes back here as another
 * loaded message; while the window is hidden, the tick re-runs the check instead, so it is tried
 * again one interval later.
 */
package com.valretix.android.ad.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.valretix.android.ad.AdConstants;
import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.AdServerConfig;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.provider.ProviderManager;

final class BannerHandler extends Handler {

    private BaseBannerView view;

    BannerHandler(BaseBannerView adView, Looper looper) {
        super(looper);
        this.view = adView;
    }

    @Override
    public final void handleMessage(Message msg) {
        /*
         * Stop carousel if current activity is unable to be shown
		 */
        switch (msg.what) {
            case BaseBannerView.MSG_LOADED: // product loaded
                // 防止重复获取产品
                Product oldProduct = this.view.product;
                // A product whose ad_info_id equals the one already shown is not rebound while
                // carousel is on, so a carousel that returns the same ad keeps the current image.
                // With carousel off, every product is bound.
                Product currentProduct = (Product) msg.obj;
                //检测产品是否重复
                if (null == oldProduct || !oldProduct.ad_info_detail.ad_info_id.equals(
                        currentProduct.ad_info_detail.ad_info_id) || !this.view.isNeedCarousel()) {
                    this.view.bindProduct(currentProduct);
                    this.view.product = currentProduct;
                    this.view.setOnClickListener(new BannerClickListener(this.view, currentProduct));
                    sendEmptyMessage(BaseBannerView.MSG_CHECK_CONFIG);

                    ProviderManager.addCachedProduct(2, this.view.adType, "banner",
                            currentProduct);
                } else {
                    Log.d("BaseBannerView", "retrieve the same data!!!");
                    sendEmptyMessage(BaseBannerView.MSG_CHECK_CONFIG);
                }
                break;
            case BaseBannerView.MSG_EMPTY: // no product
                this.view.showFallback();
                break;
            case BaseBannerView.MSG_CHECK_CONFIG: // check carousel config
                // Dropping any queued check first keeps at most one check pending when checks
                // arrive from several paths.
                removeMessages(BaseBannerView.MSG_CHECK_CONFIG);
                AdServerConfig config = AdPlugin.getInstance().getGolbalConfig();
                if (AdConstants.debugEnabled) {
                    Log.e("BaseBannerView", config.toString());
                }
                if (config.carousel && this.view.isNeedCarousel()) {
                    Message newMsg = Message.obtain();
                    newMsg.what = BaseBannerView.MSG_CAROUSEL;
                    sendMessageDelayed(newMsg, config.carousel_interval);
                } else {
                    if (AdConstants.debugEnabled) {
                        Log.d("BaseBannerView", "config.carousel:" + config.carousel
                                + " and needCarousel:" + this.view.isNeedCarousel());
                    }
                }
                break;
            case BaseBannerView.MSG_CAROUSEL: // carousel
                // Removing queued ticks first keeps one pending tick per handler.
                removeMessages(BaseBannerView.MSG_CAROUSEL);
                boolean isNotShown = view.getWindowVisibility() != View.VISIBLE;
                if (isNotShown) {
                    if (AdConstants.debugEnabled) {
                        Log.d("BaseBannerView", "view is not visible!");
                    }
                    // A hidden window skips this tick, and the check re-arms the tick one interval
                    // later.
                    sendEmptyMessage(BaseBannerView.MSG_CHECK_CONFIG);
                } else {
                    // carouselIndex counts the ticks that ran; requestAd answers through
                    // BannerProductListener, which posts MSG_LOADED or MSG_EMPTY back to this
                    // handler.
                    this.view.carouselIndex++;
                    this.view.requestAd();
                }
                break;
            default:
                break;
        }
    }
}
