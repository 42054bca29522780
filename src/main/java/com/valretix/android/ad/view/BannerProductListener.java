/*
 * Turns a provider's three outcomes for a banner view into FrameCallback calls and handler
 * messages.
 */
package com.valretix.android.ad.view;

import android.os.Message;

import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.provider.ProductListener;

final class BannerProductListener implements ProductListener {

    private BaseBannerView view;

    BannerProductListener(BaseBannerView view) {
        this.view = view;
    }

    // product返回给请求方并展示、点击
    @Override
    public final void onProductLoaded(Product product) {
        // Only a product with a valid detail counts as loaded: the listener hears onReady and the
        // handler gets MSG_LOADED with the product. Anything else calls onDismiss and posts
        // MSG_EMPTY, which shows the fallback.
        if (product != null && product.ad_info_detail != null
                && product.ad_info_detail.isValid()) {
            if (view.adListener != null) {
                view.adListener.onReady();
            }
            //加载数据成功
            Message msg = new Message();
            msg.obj = product;
            msg.what = BaseBannerView.MSG_LOADED;
            view.handler.sendMessage(msg);
        } else {
            if (view.adListener != null) {
                view.adListener.onDismiss();
            }
            Message msg = new Message();
            msg.what = BaseBannerView.MSG_EMPTY;
            view.handler.sendMessage(msg);
        }
    }

    @Override
    public final void onProductEmpty(Product product) {
        // An empty result that still carries a detail shows the fallback without telling the
        // listener; one without a detail only calls onDismiss and leaves the view as it is.
        if (product != null && product.ad_info_detail != null) {
            Message msg = new Message();
            msg.obj = product;
            msg.what = BaseBannerView.MSG_EMPTY;
            view.handler.sendMessage(msg);
        } else {
            if (view.adListener != null) {
                view.adListener.onDismiss();
            }
        }
    }

    @Override
    public final void onLoadFailed() {
        if (view.adListener != null) {
            view.adListener.onDismiss();
        }
    }
}
