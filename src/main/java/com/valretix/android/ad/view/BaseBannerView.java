/*
 * Base layout and request cycle shared by banner views. The constructor fixes the carousel
 * interval, builds a gray strip holding a centered ViewSwitcher and a corner badge, and lets the
 * subclass add its content. For any ad type but 4, it then requests a product at once. Results
 * flow from BannerProductListener to BannerHandler on the main looper, which binds the product
 * through bindProduct or calls showFallback. Subclasses show images through showBitmap or
 * showPlaceholder, which flip the switcher under an ImageAnimator animation.
 */
package com.valretix.android.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.AdServerConfig;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.anim.AnimationCallback;
import com.valretix.android.ad.provider.ProviderManager;
import com.valretix.android.ad.style.AdStyleConfig;
import com.valretix.android.ad.style.AnimationConfig;
import com.valretix.common.animation.ImageAnimator;
import com.valretix.lib.util.DisplayUtils;

/**
 * Description: Base banner view.
 */
abstract class BaseBannerView extends RelativeLayout {

    private static final String TAG = "BaseBannerView";
    /**
     * Banner size in dp. buildLayout multiplies it by the display density, so at density 2.0 the
     * switcher is 960 by 150 pixels.
     */
    private static int
            IMAGE_WIDTH = 480, IMAGE_HEIGHT = 75;
    /**
     * Message codes handled by BannerHandler.
     */
    static final int
            MSG_CAROUSEL = 1001,
            MSG_CHECK_CONFIG = 1002,
            MSG_EMPTY = 1003,
            MSG_LOADED = 1004;
    protected AdStyleConfig style;
    /**
     * Off until setNeedCarousel(true) is called; while it is off, BannerHandler never schedules
     * carousel ticks and rebinds every loaded product.
     */
    private boolean needCarousel;
    private int interval;
    int carouselIndex;
    Product product;
    private ImageAnimator imageAnimator;
    // Handler
    protected Handler handler = new BannerHandler(this, Looper.getMainLooper());
    private AnimationCallback imageListener = new BannerAnimationCallback(this);
    protected Context context;
    protected ViewSwitcher imageSwitcher;
    protected int adType;
    protected String placementId;
    //设置监听
    FrameCallback adListener;

    private BaseBannerView(Context context, int adType, String placementId) {
        this(context, adType, placementId, null);
    }

    public BaseBannerView(Context context, int adType, String placementId, FrameCallback listener) {
        this(context, adType, placementId, 20000, listener);
    }

    public BaseBannerView(Context context, int adType, String placementId, long timeInMillis,
                          FrameCallback listener) {
        super(context);
        this.context = context;
        this.adType = adType;
        this.placementId = placementId;
        this.adListener = listener;
        setClickable(true);
        // 配置一个默认值
        applyCarouselInterval(timeInMillis);
        buildLayout(context);
        // setupView runs before the subclass constructor body and its field initializers, so it
        // can rely only on state set here.
        setupView(context);
        // Ad type 4 turns carousel off and makes the view ignore clicks, and no request is made
        // here; every other type requests a product right away.
        if (adType == 4) {
            setNeedCarousel(false);
            setFocusable(false);
            setClickable(false);
        } else {
            // show a AdView
            requestAd();
        }
    }

    /**
     * Writes the interval into the shared global config, not into this view, and only while
     * config.carousel_interval still holds the 20000 default. For example, 10000 is raised to
     * 20000, and 30000 sets the config to 30000; after that, later calls leave it alone, so the
     * first custom interval decides it.
     */
    private static void applyCarouselInterval(long timeInMillis) {
        timeInMillis = timeInMillis < 15000 ? 20000 : timeInMillis;
        AdServerConfig config = AdPlugin.getInstance().getGolbalConfig();
        if (config.carousel_interval == 20000) {
            config.carousel_interval = timeInMillis < 15000 ? 20000 : timeInMillis;
        }
    }

    public int getAdType() {
        return this.adType;
    }

    public void setNeedCarousel(boolean needCarousel) {
        this.needCarousel = needCarousel;
    }

    public boolean isNeedCarousel() {
        return needCarousel;
    }

    public int getCarouselIndex() {
        return carouselIndex;
    }

    // make a request and notify Handler
    final void requestAd() {
        (adType == 4 ? ProviderManager.createProvider(2, adType, placementId)
                : ProviderManager.createProvider(2, 10, placementId))
                .requestProduct(new BannerProductListener(this));
    }

    // build layout properties
    private void buildLayout(Context context) {
        // Hidden until the first transition makes it visible.
        setVisibility(View.GONE);
        float density = DisplayUtils.getDensity(context);
        DisplayUtils.initMetrics(context);
        // 背景
        RelativeLayout rlMain = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlMainParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (IMAGE_HEIGHT * density));
        rlMain.setBackgroundColor(Color.parseColor("#404040"));

        // 广告图
        RelativeLayout rlBanner = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlBannerParams = new RelativeLayout.LayoutParams(
                (int) (IMAGE_WIDTH * density), (int) (IMAGE_HEIGHT * density));
        rlBannerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageSwitcher = new ViewSwitcher(context);
        imageSwitcher.setId(100001);
        imageSwitcher.setAnimateFirstView(true);
        RelativeLayout.LayoutParams rlImagePara = new RelativeLayout.LayoutParams(
                (int) (IMAGE_WIDTH * density), (int) (IMAGE_HEIGHT * density));
        rlBanner.addView(imageSwitcher, rlImagePara);
        rlMain.addView(rlBanner, rlBannerParams);
        // 广告标志
        ImageView flag = new ImageView(context);
        flag.setBackgroundDrawable(AdPlugin.getInstance().getDrawable("valretix_icon.png"));
        RelativeLayout.LayoutParams logoParas = new RelativeLayout.LayoutParams((int) (30 * density),
                (int) (15 * density));
        logoParas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logoParas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        rlBanner.addView(flag, logoParas);

        addView(rlMain, rlMainParams);
    }

    /**
     * Returning true sends every touch to this view instead of its children, so the whole banner
     * acts as one click target.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    // click listener
    private void setClickHandler(final Product product) {
        setOnClickListener(new BannerClickListener(this, product));
    }

    /**
     * Flips to the next switcher page without a bitmap, for content already staged in that page.
     */
    protected final void showPlaceholder() {
        showBitmap((Bitmap) null);
    }

    protected final void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            startTransition(bitmap.getWidth(), bitmap.getHeight());
        } else {
            startTransition(0,0);
        }
    }

    // actually executes animation
    private void startTransition(int width, int height) {
        // Without a style config, the animation is type 0 for 1000 ms; the style's animationConfig
        // replaces both values.
        int animationType = 0;
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        // Default animation
        AnimationConfig config = null;
        if (style != null) {
            config = style.style.animationConfig;
        }
        long duration = 1000;
        if (config != null) {
            animationType = config.animationType;
            duration = config.duration;
        }
        ImageAnimator animator = ImageAnimator.getInstance(context);
        animator.animate(animationType, imageListener, duration);

        // showNext brings in the page staged by the image callback.
        imageSwitcher.showNext();
    }

    // called when no product could be loaded
    protected abstract void showFallback();

    protected abstract void setupView(Context context);

    protected abstract void bindProduct(Product product);
}
