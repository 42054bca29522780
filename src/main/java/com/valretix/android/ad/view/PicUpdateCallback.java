/*
 * When a full banner image finishes loading, puts it into the image view of the switcher's next
 * child. It then makes the banner visible, calls showPlaceholder and reports an analytics event
 * with code 2 for the product.
 */
package com.valretix.android.ad.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.bean.SourceProduct;
import com.valretix.android.ad.image.ImageLoader.ImageLoadCallback;

/**
 * Puts a loaded full banner image into the switcher's next view and shows it.
 */
final class PicUpdateCallback implements ImageLoadCallback {

    private final BannerAdView owner;
    private final Product product;

    PicUpdateCallback(BannerAdView view, Product product) {
        this.owner = view;
        this.product = product;
    }

    @Override
    public final void onImageLoaded(Bitmap bitmap, String imageUrl) {
        // A null or recycled bitmap, or a switcher that is null, skips everything, including the
        // visibility change and the analytics report.
        if (bitmap != null && !bitmap.isRecycled() && owner.imageSwitcher != null) {
            // The next view is cast to RelativeLayout and the image view is looked up inside it by
            // ID_FULL_IMAGE; if none is found the bitmap is dropped but the banner is still shown
            // and reported.
            RelativeLayout parent = (RelativeLayout) owner.imageSwitcher.getNextView();
            ImageView imageView = (ImageView) parent.findViewById(BannerAdView.ID_FULL_IMAGE);
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            owner.setVisibility(View.VISIBLE);
            owner.showPlaceholder();
            AdPlugin.getInstance().adAnalysis(2, SourceProduct.create(
                    this.product, owner.placementId, 2, owner.adType));
        }
    }
}
