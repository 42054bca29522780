/*
 * Shows an ad view as a floating window over an activity and hides it again with animations.
 * Subclasses supply init and loadAd; showWhenReady either requests data or calls show, which posts
 * the container's window add to the main looper and starts an entrance animation through
 * ImageAnimator, while hide runs an exit animation whose end removes the view. The flags visible,
 * attached and animating are shared with the package's callback classes, and animationLock
 * serialises starting a hide.
 */
package com.valretix.android.ad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valretix.common.animation.ImageAnimator;
import com.valretix.android.ad.AdConstants;
import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.style.AdStyleConfig;
import com.valretix.android.ad.style.PreemtiveStyle;

/**
 * 封装广告view通过WindowManager显示和隐藏的操作方法. Step 1 : new a instance of this class Step 2 :
 * setListener and pass listener object Step 3 : showWhenReady to start display animation
 * (loadAd is called when data is not ready) Step 4 : hide to hide frame
 *
 */
public abstract class NestedFrame {

    /** 广告接受者依附所在的activity */
    protected Activity activity;

    /**
     * Bound to the main looper so window adds run on the UI thread whichever thread calls show.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    protected AdPlugin adPlugin;

    protected AdStyleConfig styleConfig;

    WindowManager windowManager;
    private DisplayMetrics displayMetrics;

    protected FrameLayout container;

    protected RelativeLayout content;

    /** 动画类型 */
    private int animationType = 2;

    /** 动画执行时间 */
    private long animationDuration = 500;

    protected boolean ready;

    /** 接受广告数据 */
    protected boolean loaded;

    /** 广告view 是否显示 */
    boolean visible;

    /** 是否被添加到window */
    boolean attached;

    /** 事件处理回调 */
    protected FrameCallback listener;

    private Animation scaleInAnimation;
    private Animation scaleOutAnimation;


    /**
     * One listener shared by every hide animation; its end callback removes the container.
     */
    Animation.AnimationListener animationListener = new FrameAnimationListener(this);

    boolean animating;

    /**
     * Empty array used only as a monitor by HideAnimationCallback.
     */
    byte[] animationLock = new byte[0];

    private int type;

    public NestedFrame(Activity activity, int type) {
        this.activity = activity;
        this.adPlugin = AdPlugin.getInstance();
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        this.type = type;
        // createViews runs before init so init can fill content; init runs before the subclass
        // constructor body, so subclass field initializers have not been applied yet.
        createViews();
        init();
    }

    protected abstract void init();

    private void createViews() {

        KeyFrameLayout frameContainer = new KeyFrameLayout(activity);
        container = frameContainer;
        container.setVisibility(View.GONE);
        frameContainer.setFocusable(true);
        // Focusable so the container can take input focus once attached.
        frameContainer.requestFocus(View.FOCUS_DOWN);

        KeyRelativeLayout contentLayout = new KeyRelativeLayout(activity);
        frameContainer.addView(contentLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        this.content = contentLayout;

    }

    protected void show() {
        // isShowing also needs the container to have a parent, which only happens after the posted
        // add runs, so two quick calls can both pass; ShowRunnable's attached check stops the
        // second add.
        if(!isShowing()) {

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            params.format = PixelFormat.TRANSLUCENT;
            addViewSafely(container, params);
            container.setVisibility(View.VISIBLE);
            // When a style config is present its style must be a PreemtiveStyle or null, since it
            // is cast; its animation settings replace the defaults of type 2 and 500 ms for this
            // show and later hides.
            if (styleConfig != null) {
                PreemtiveStyle style = (PreemtiveStyle) styleConfig.style;
                if (style != null && style.animationConfig != null) {
                    animationType = style.animationConfig.animationType;
                    animationDuration = style.animationConfig.duration;
                }
            }
            ImageAnimator.getInstance(activity).animate(animationType, new ShowAnimationCallback(this), animationDuration);

            // onShow and visible are set right away, before the posted window add and the
            // animation have run.
            if(listener != null) {
                listener.onShow();
            }
            visible = true;

        }
    }

    public void showWhenReady() {
        // Nothing in this class sets ready; until it is true each call only requests loadAd and
        // shows nothing.
        if(!ready) {
            if(AdConstants.debugEnabled) {
                Log.w("NestedFrame", "data is not ready!");
            }
            loadAd(type);
        } else {
            show();
        }
    }

    protected Animation getScaleInAnimation(Animation.AnimationListener listener) {

        return createScaleInAnimation(listener);

    }

    /**
     * Built once and cached: a 0 to 1 scale about the view's centre over a fixed 500 ms, with
     * fillAfter keeping full size; each call replaces its listener, null included.
     */
    Animation createScaleInAnimation(Animation.AnimationListener listener) {
        if(scaleInAnimation == null) {
            scaleInAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleInAnimation.setDuration(500);

            scaleInAnimation.setFillAfter(true);
        }
        scaleInAnimation.setAnimationListener(listener);
        return scaleInAnimation;
    }

    /**
     * Same caching as the scale-in, shrinking 1 to 0 about the centre; fillAfter keeps it
     * collapsed until the view is removed.
     */
    Animation createScaleOutAnimation(Animation.AnimationListener listener) {
        if(scaleOutAnimation == null) {
            scaleOutAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleOutAnimation.setDuration(500);

            scaleOutAnimation.setFillAfter(true);
        }
        scaleOutAnimation.setAnimationListener(listener);
        return scaleOutAnimation;
    }

    private Animation getScaleOutAnimation(Animation.AnimationListener listener) {
        if(scaleOutAnimation == null) {

            scaleOutAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleOutAnimation.setDuration(500);

            scaleOutAnimation.setFillAfter(true);
        }
        scaleOutAnimation.setAnimationListener(listener);
        return scaleOutAnimation;
    }

    protected abstract void loadAd(int type);

    /**
     * Only posts the add; the WindowManager call happens later on the main thread.
     */
    private synchronized void addViewSafely (final View view, final WindowManager.LayoutParams params) {
        handler.post(new ShowRunnable(this, view, params));
    }

    public void hide() {
        // Uses the animation type and duration last set by show, or the defaults if show never ran
        // with a style.
        ImageAnimator.getInstance(activity).animate(animationType, new HideAnimationCallback(this), animationDuration);
    }

    private boolean isShowing() {
        return visible && (container != null) && (container.getParent() != null);
    }

    public final void setListener(FrameCallback listener) {
        this.listener = listener;
    }

    public final void setLoaded() {
        this.loaded = true;
    }
}
