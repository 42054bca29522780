/*
 * Shows one ad item as a full-width image banner, built on BaseNativeTemplate with a default size
 * of 480 by 75. setupLayout puts the image into container, and container is only created in
 * bindViews, so bindViews must have run before the constructor calls setupLayout. The image comes
 * from the item's imageUrl, and a tap on it is passed back to the item. On attach the item is
 * given the parent ViewGroup, and on detach the item releases its view and the stored parent is
 * dropped.
 */
package com.valretix.android.ad.customized;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valretix.android.ad.image.ImageLoader;

public final class NativeAdBannerView extends BaseNativeTemplate {
    private static int defaultWidth = 480;
    private static int defaultHeight = 75;
    /**
     * Package-private so BannerClickListener can reach the item when the image is tapped.
     */
    NativeAdItem item;
    private RelativeLayout container;

    public NativeAdBannerView(Context context, NativeAdItem item) {
        super(context, defaultWidth, defaultHeight);
        this.item = item;
        setupLayout(context);
    }

    @Override
    protected final void bindViews(Context context) {
        container = new RelativeLayout(context);
        // The height is the scaled banner height.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.scaledSize);
        containerParams.gravity = Gravity.CENTER;
        // The 12-unit side margins are scaled by screen density; at density 2.0 each becomes (int)
        // 24.0 = 24 pixels.
        containerParams.leftMargin = (int) (12.0f * this.density);
        containerParams.rightMargin = (int) (12.0f * this.density);
        contentLayout.addView(container, containerParams);
    }

    private void setupLayout(Context context) {
        ImageView fullImage = new ImageView(context);
        // The image uses the same scaled height as its container, so it fills the banner row.
        RelativeLayout.LayoutParams fullImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.scaledSize);
        fullImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(fullImage, fullImageParams);
        // The image is fetched by URL into the view, so it may appear after the banner is laid
        // out.
        ImageLoader.getInstance(context).display(this.item.imageUrl, fullImage);
        fullImage.setOnClickListener(new BannerClickListener(this));
    }


    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent is stored when the view joins a window, because the window is only known at
        // this point.
        this.parent = (ViewGroup) this.getParent();
        if (this.item != null) {
            // item is checked for null because the constructor accepts any value for it.
            this.item.attachToView(this.parent);
        }
    }


    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.parent != null) {
            this.parent = null;
        }
        if (this.item != null) {
            // Detaching tells the item to release the view it was attached to on attach.
            this.item.detachView();
        }
    }

    @Override
    public final void refresh() {
    }
}
