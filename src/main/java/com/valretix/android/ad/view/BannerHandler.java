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

    /**
     * The message codes match the MSG_ constants in BaseBannerView. 1004 is product loaded, 1003
     * no product, 1002 schedule the next rotation, and 1001 rotate now.
     */
    @Override
    public final void handleMessage(Message msg) {
        /*
         * Stop carousel if current activity is unable to be shown
		 */
        switch (msg.what) {
            case 1004: // product loaded
                // 防止重复获取产品
                Product oldProduct = ((BaseBannerView) this.view).product;
                Product currentProduct = (Product) msg.obj;
                //检测产品是否重复
                if (null == oldProduct || !oldProduct.ad_info_detail.ad_info_id.equals(
                        currentProduct.ad_info_detail.ad_info_id) || !this.view.isNeedCarousel()) {
                    this.view.bindProduct(currentProduct);
                    ((BaseBannerView) this.view).product = currentProduct;
                    this.view.setOnClickListener(new BannerClickListener(this.view, currentProduct));
                    // The next rotation is scheduled for new and repeated products alike.
                    sendEmptyMessage(1002);

                    ProviderManager.addCachedProduct(2, this.view.adType, "banner",
                            currentProduct);
                } else {
                    Log.d("BaseBannerView", "retrieve the same data!!!");
                    sendEmptyMessage(1002);
                }
                break;
            case 1003: // no product
                this.view.showFallback();
                break;
            case 1002: // check carousel config
                // Dropping pending 1002 messages keeps a single scheduling chain.
                removeMessages(1002);
                AdServerConfig config = AdPlugin.getInstance().getGolbalConfig();
                if (AdConstants.debugEnabled) {
                    Log.e("BaseBannerView", config.toString());
                }
                if (config.carousel && this.view.isNeedCarousel()) {
                    Message newMsg = Message.obtain();
                    newMsg.what = 1001;
                    // The delay is the global carousel_interval in milliseconds, shared by all
                    // banners.
                    sendMessageDelayed(newMsg, config.carousel_interval);
                } else {
                    if (AdConstants.debugEnabled) {
                        Log.d("BaseBannerView", "config.carousel:" + config.carousel
                                + " and needCarousel:" + this.view.isNeedCarousel());
                    }
                }
                break;
            case 1001: // carousel
                // Dropping queued 1001 messages keeps piled-up rotations from sending several
                // requests.
                removeMessages(1001);
                // While the window is hidden, no request is made. The check is retried a full
                // interval later through 1002.
                boolean isNotShown = view.getWindowVisibility() != View.VISIBLE;
                if (isNotShown) {
                    if (AdConstants.debugEnabled) {
                        Log.d("BaseBannerView", "view is not visible!");
                    }
                    sendEmptyMessage(1002);
                } else {
                    ((BaseBannerView) this.view).carouselIndex++;
                    this.view.requestAd();
                }
                break;
            default:
                break;
        }
    }
}
