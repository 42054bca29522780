/*
 * Exit dialog that shows a cached ad image between two buttons. show looks up a cached product.
 * With one, the image is loaded first and the dialog appears from the image callback; without one,
 * it appears at once over the default background. Analytics event 2 is recorded when a dialog with
 * a product is shown, and event 3 when it stops.
 */
package com.valretix.android.ad.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valretix.android.ad.AdConstants;
import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.ImageUtils;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.bean.SourceProduct;
import com.valretix.android.ad.image.ImageLoader;
import com.valretix.android.ad.image.ImageLoader.ImageSize;
import com.valretix.android.ad.provider.ProviderManager;

/**
 * Description: 带图片的退出广告
 */
public final class ExitAdDialog extends BaseAdDialog {

    /**
     * Set only in show, from the product cache; it stays null when nothing is cached.
     */
    Product product;
    ImageView imageView;
    int adType;
    String sourceId;

    public ExitAdDialog(Context context, String leftText, String rightText, int adType, String sourceId) {
        super(context, leftText, rightText);
        this.adType = adType;
        this.sourceId = sourceId;
        setOnDismissListener(new ExitAdDismissListener(this));
    }

    @Override
    protected final void populate(Context context) {
        //点击图片进行跳转
        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams rlImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Kept in a field so the image callback and the dismiss listener can reach it.
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundDrawable(AdPlugin.getInstance().getDrawable("valretix_bg_default_exit.png"));
        imageLayout.addView(imageView, rlImage);
    }

    @Override
    public final void show() {
        this.product = ProviderManager.getCachedProduct(1, adType, sourceId);
        // If the cached product's detail is missing or fails isValid, loadImage makes no request
        // and the dialog is not shown.
        if (null != this.product) {
            loadImage(this.product);
        } else {
            showFallback();
        }
    }

    public final void showFallback() {
        // Dialog.show can throw, for example when the activity's window is already gone. The
        // failure is swallowed and only printed when debugEnabled is set.
        try {
            super.show();
        } catch (Exception e) {
            if (AdConstants.debugEnabled) {
                e.printStackTrace();
            }
        }

        if (null != this.product) {
            AdPlugin.getInstance().adAnalysis(2, SourceProduct.create(this.product, sourceId, 1, adType));
        }
    }

    private void loadImage(Product product) {
        if (null != product && null != product.ad_info_detail
                && product.ad_info_detail.isValid()) {
            float ratio = ImageUtils.scaleFactor(product.ad_info_detail.screen_ratio);
            ImageSize imageSize = new ImageSize();
            int[] sizes = ImageUtils.screenSize();
            // The request size is the screen size times the factor derived from screen_ratio; with
            // a factor of 0.8 on a 1080 by 1920 screen, it asks for 864 by 1536.
            imageSize.width = (int) (ratio*sizes[0]);
            imageSize.height = (int) (ratio*sizes[1]);
            ImageLoader.getInstance(this.context).
                    loadImage(this.product.ad_info_detail.ad_pic_url, imageSize, new ExitAdImageCallback(this));
        }
    }

    private void loadBitmap(Product product) {

        float ratio = ImageUtils.scaleFactor(product.ad_info_detail.screen_ratio);
        ImageSize imageSize = new ImageSize();
        int[] sizes = ImageUtils.screenSize();
        imageSize.width = (int) (ratio*sizes[0]);
        imageSize.height = (int) (ratio*sizes[1]);
        ImageLoader.getInstance(this.context).
                loadImage(this.product.ad_info_detail.ad_pic_url, imageSize, new ExitAdImageCallback(this));
    }

    //页面consume
    @Override
    protected final void onStop() {
        // onStop runs when a shown dialog is dismissed, so event 3 follows each dismissal of a
        // dialog that has a product.
        super.onStop();
        if (null != product) {
            AdPlugin.getInstance().adAnalysis(3, SourceProduct.create(this.product, sourceId, 1, adType));
        }
    }

    private void bindClickListener() {
        if (null != product && null != product.ad_info_detail
                && product.ad_info_detail.isValid()) {
            imageView.setOnClickListener(new ExitAdClickListener(this));
        }
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }
}
