package com.valretix.android.ad.customized;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valretix.android.ad.image.ImageLoader;

public final class NativeAdBannerView extends BaseNativeTemplate {
    /**
     * Design size handed to the base template; actual pixels come from its scaling.
     */
    private static int defaultWidth = 480;
    private static int defaultHeight = 75;
    NativeAdItem item;
    private RelativeLayout container;

    public NativeAdBannerView(Context context, NativeAdItem outterItem) {
        super(context, defaultWidth, defaultHeight);
        this.item = outterItem;
        // setupLayout adds to container, which bindViews creates, so bindViews must already have
        // run.
        setupLayout(context);
    }

    @Override
    protected final void bindViews(Context context) {
        container = new RelativeLayout(context);
        // -1 is MATCH_PARENT; the height is the scaled banner height.
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(-1, this.scaledSize);
        // 17 is Gravity.CENTER.
        relativeParams.gravity = 17;
        // 12 dp margins on each side, e.g. 24 px at density 2.0.
        relativeParams.leftMargin = (int) (12.0f * this.density);
        relativeParams.rightMargin = (int) (12.0f * this.density);
        contentLayout.addView(container, relativeParams);
    }

    private void setupLayout(Context context) {
        ImageView fullImage = new ImageView(context);
        RelativeLayout.LayoutParams fullImageParams = new RelativeLayout.LayoutParams(-1, this.scaledSize);
        // 13 is RelativeLayout.CENTER_IN_PARENT.
        fullImageParams.addRule(13);
        container.addView(fullImage, fullImageParams);
        ImageLoader.getInstance(context).display(this.item.imageUrl, fullImage);
        fullImage.setOnClickListener(new BannerClickListener(this));
    }


    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent is kept so the item can be attached to the view group actually showing the
        // banner.
        this.parent = (ViewGroup) this.getParent();
        if (this.item != null) {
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
            NativeAdItem item = this.item;
            item.detachView();
        }
    }

    /**
     * The image is loaded once at construction, so there is nothing to refresh.
     */
    @Override
    public final void refresh() {
    }
}
