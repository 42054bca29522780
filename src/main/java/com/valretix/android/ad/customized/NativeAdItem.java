/*
 * Holds one native ad's data and the template views built from it. buildView and buildPreloadView
 * create templates through NativeTemplateFactory and keep them, so refreshIfInstalled can later
 * queue a TemplateRefreshTask for both once the product's package is installed. attachToView must
 * be called before performClick counts anything. The first attach sends an analysis event and
 * notifies listeners. Each click sends a click report and notifies listeners, and sends an
 * analysis event only outside a 3-second window. getDownloadState reads the click-type JSON to
 * find the download md5 and asks AdPlugin for its state.
 */
package com.valretix.android.ad.customized;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.android.ad.AdConstants;
import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.report.AdClickReporter;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.bean.SourceProduct;
import com.valretix.lib.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class NativeAdItem {
    public String title;
    public String subtitle;
    public String clickType;
    public String iconUrl;
    public int players;
    public float star;
    public String url;
    public String imageUrl;
    public String description;
    public int width;
    public int height;
    public String adId;
    /**
     * The md5 of the item's download; the service's download broadcasts name it.
     */
    public String groupId;
    /**
     * Package-private so TemplateRefreshTask can reach them; each stays null until its build
     * method runs.
     */
    BaseNativeTemplate mainTemplate;
    BaseNativeTemplate secondaryTemplate;
    public Product product;
    private ViewGroup container;
    private List<NativeAdActionListener> actionListeners = new ArrayList<>();
    private List<NativeAdCallback> callbacks = new ArrayList<>();
    /**
     * Reference width/height ratios; buildView picks whichever the ad's ratio is closer to.
     */
    private static final float SQUARE_RATIO = 1.775f;
    private static final float LONG_RATIO = 6.4f;
    /**
     * Milliseconds within which a repeat click is not sent to adAnalysis.
     */
    private static long CLICK_INTERVAL = 3000;
    private long lastClickTime;
    private static final String TAG = "NativeAd";
    private int style;
    /**
     * Set on the first attachToView so the attach event and onAttached fire once per item.
     */
    private boolean reported;

    public final View buildView(Activity activity) {
        int width = this.width;
        int height = this.height;
        // Style 1 is used when either dimension is zero or negative.
        int style = 1;
        if (width > 0 && height > 0) {
            // Example: 640x100 gives 6.4, distance 0 to LONG_RATIO, so style 2; 320x180 gives
            // about 1.778, so style 3; a tie goes to style 3.
            float ratio = (float) width / height;
            // closer to the long ratio: banner style (2), otherwise style 3
            style =
                    Math.abs(ratio - SQUARE_RATIO) > Math.abs(ratio - LONG_RATIO) ?
                            2 :
                            3;
        }
        // Without an image, style 1 wins regardless of size.
        if (this.imageUrl == null) {
            style = 1;
        }
        // Each call replaces the kept reference, so only the latest view is refreshed later.
        return mainTemplate = (BaseNativeTemplate) NativeTemplateFactory
                .createTemplate(activity, style, this);
    }

    public final View buildPreloadView(Activity activity) {
        // Always style 1, whatever the size or image.
        secondaryTemplate = (BaseNativeTemplate) NativeTemplateFactory
                .createTemplate(activity, 1, this);
        return secondaryTemplate;
    }

    public final void refreshIfInstalled() {
        // Nothing to refresh until at least one view has been built.
        if (mainTemplate != null || secondaryTemplate != null) {
            Context context = AdPlugin.getInstance().getApplicationContext();
            if (product != null && DisplayUtils.isAppInstalled(context, product.product_package)) {
                // The refresh is queued through AdPlugin.post rather than run inline here.
                AdPlugin.getInstance().post(new TemplateRefreshTask(this));
            }
        }
    }

    public final void addActionListener(NativeAdActionListener listener) {
        // No duplicate check, unlike addCallback: a listener added twice is notified twice; null
        // entries are skipped when firing.
        actionListeners.add(listener);
    }

    public final void addCallback(NativeAdCallback callback) {
        // Duplicates are judged by reference, so two distinct but equal callbacks are both kept.
        if (!containsCallback(callback))
            callbacks.add(callback);
    }

    public final void removeCallback(NativeAdCallback callback) {
        callbacks.remove(callback);
    }

    private boolean containsCallback(NativeAdCallback callback) {
        boolean contains = false;
        for (NativeAdCallback c : callbacks) {
            if (callback == c) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public final List<NativeAdCallback> getCallbacks() {
        // Returns the live list itself, so changes by the caller affect this item.
        return callbacks;
    }

    /**
     * Only logs in debug builds until attachToView has set a container.
     */
    public final void performClick() {
        if (container != null) {
            long now = System.currentTimeMillis();
            // lastClickTime starts at 0, so the first click is always counted. Clicks at 10000 and
            // 12000 ms give 2000, which is not above 3000, so the second is not sent to
            // adAnalysis; exactly 3000 is not counted either.
            long interval = now - lastClickTime;
            if (interval > CLICK_INTERVAL) {
                AdPlugin.getInstance().adAnalysis(
                        4,
                        SourceProduct.create(product, clickType, 5, 0)
                );
            } else {
                if (AdConstants.debugEnabled) {
                    Log.w(TAG, "id:" + adId + " click interval is " + interval + " more than "
                            + CLICK_INTERVAL);
                }
            }
            // The click report and listener calls happen for every click, counted or not.
            AdClickReporter.getInstance()
                    .report(SourceProduct.create(product, clickType, 5, 0), new ReportCallback(this));
            for (NativeAdActionListener listener : actionListeners) {
                if (listener != null) {
                    listener.onClicked(this);
                }
            }
            // Updated on suppressed clicks too, so a steady stream of clicks under 3 s apart keeps
            // every later one out of adAnalysis.
            lastClickTime = System.currentTimeMillis();
        } else {
            if (AdConstants.debugEnabled) {
                Log.d(TAG, "Had you call attachToView(ViewGroup)?");
            }
        }
    }

    public final void attachToView(ViewGroup view) {
        // A null group is rejected with IllegalStateException before any state changes.
        if (view == null)
            throw new IllegalStateException("group not null");
        // Later attaches only replace the container without reporting again.
        if (!reported) {
            reported = true;
            AdPlugin.getInstance().adAnalysis(
                    2,
                    SourceProduct.create(product, clickType, 5, 0));
            for (NativeAdActionListener listener : actionListeners) {
                if (listener != null) {
                    listener.onAttached(this);
                }
            }
        }
        container = view;
    }

    /** Unregisters the view attachToView set: clicks wait for the next attach. */
    public final void detachView() {
        container = null;
    }

    public interface NativeAdActionListener {
        void onAttached(NativeAdItem item);

        void onClicked(NativeAdItem item);
    }

    public interface NativeAdCallback {
        void onAdShow();

        void onError(String msg);

        void onAdClick();

        void onAdClose();

        void onAdInstall();
    }

    public static void initialize() {
    }

    /**
     * Same ratio rule as buildView but without the imageUrl override.
     */
    private static int chooseTemplateStyle(int width, int height) {
        int style = 1;
        if (width > 0 && height > 0) {
            float ratio = (float) width / height;
            style =
                    Math.abs(ratio - SQUARE_RATIO) > Math.abs(ratio - LONG_RATIO) ?
                            2 :
                            3;
        }
        return style;
    }

    public final OpenNativeAd toOpenNativeAd() {
        OpenNativeAd openAd = new OpenNativeAd();
        openAd.id = adId;
        openAd.title = title;
        openAd.des = description;
        openAd.icon = iconUrl;
        openAd.image = imageUrl;
        openAd.players = players;
        openAd.url = url;
        openAd.star = star;
        openAd.width = width;
        openAd.height = height;
        // Calling getDownloadState also sets groupId as a side effect.
        openAd.download_state = getDownloadState();
        return openAd;
    }

    public final int getDownloadState() {
        int state = 1;
        // The ad-level click type wins when non-empty. product and ad_info_detail must be
        // non-null, because this line is outside the try.
        String type = !TextUtils.isEmpty(product.ad_info_detail.ad_click_type_object) ?
                product.ad_info_detail.ad_click_type_object :
                product.click_type_object;

        try {
            JSONObject object = new JSONObject(type);
            // Without inner_install_manage, the default state 1 is returned and groupId is left
            // unchanged.
            if (object.has("inner_install_manage")) {
                JSONObject ob = (JSONObject) object.get("inner_install_manage");
                String md5 = ob.getString("file_md5");
                groupId = md5;
                // AdPlugin gives the state as a string. A non-numeric value, or any JSON error
                // above, is caught and falls back to 1.
                return Integer.parseInt(AdPlugin.getInstance().getDownloadState(md5, url));
            }
        } catch (Exception e) {
            if (AdConstants.debugEnabled) {
                e.printStackTrace();
            }
            e.printStackTrace();
        }
        return state;
    }
}
