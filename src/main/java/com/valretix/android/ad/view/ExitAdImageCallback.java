/*
 * Shows the exit dialog once the image request returns, whatever the result.
 */
package com.valretix.android.ad.view;

import android.graphics.Bitmap;

import com.valretix.android.ad.image.ImageLoader;

final class ExitAdImageCallback implements ImageLoader.ImageLoadCallback {

    private ExitAdDialog dialog;

    ExitAdImageCallback(ExitAdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onImageLoaded(Bitmap bitmap, String imageUrl) {
        dialog.showFallback();
        // Only a usable bitmap replaces the default background, and only a valid product makes the
        // image clickable; otherwise the dialog stays up with no click action.
        if (null != bitmap && !bitmap.isRecycled()) {
            dialog.imageView.setImageBitmap(bitmap);
            if (null != dialog.product && null != dialog.product.ad_info_detail
                    && dialog.product.ad_info_detail.isValid()) {
                dialog.imageView.setOnClickListener(new ExitAdClickListener(dialog));
            }
        }
    }
}
