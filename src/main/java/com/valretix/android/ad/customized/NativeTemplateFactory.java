/*
 * Maps style numbers to native ad views: 1 gives NativeAdItemView, 2 NativeAdBannerView and 3
 * CustomizedAdView, and any other style returns null after an optional debug log. Group views work
 * the same way through buildGroup, where only style 1 (NativeAdListView) is supported.
 */
package com.valretix.android.ad.customized;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.valretix.lib.config.LibConfig;

import java.util.ArrayList;

public final class NativeTemplateFactory {

    private static String TAG = "NativeTemplateFactory";
    private static int STYLE_DEFAULT = 1;
    private static int STYLE_ONE = 1;
    private static int STYLE_TWO = 2;
    private static int STYLE_THREE = 3;

    /**
     * Only static factory methods; no instances.
     */
    private NativeTemplateFactory() {

    }

    public static View createTemplate(
            Activity context, int style, NativeAdItem nativeAdItem) {
        return createTemplateInstance(context, style, nativeAdItem);
    }

    private static View createTemplateInstance(
            Activity activity, int style, NativeAdItem nativeAdItem) {
        // Stays null for an unsupported style, so callers that cast the result get null back.
        BaseNativeTemplate baseNativeTemplate = null;
        switch (style) {
            case 1:
                baseNativeTemplate = new NativeAdItemView(activity, nativeAdItem);
                break;
            case 2:
                baseNativeTemplate = new NativeAdBannerView(activity, nativeAdItem);
                break;
            case 3:
                baseNativeTemplate = new CustomizedAdView(activity, nativeAdItem);
                break;
            default:
                if (LibConfig.debugEnabled) {
                    Log.d(TAG, "syle not support!");
                }
                break;
        }
        return baseNativeTemplate;
    }

    public static View createGroupView(
            Activity context, int style, ArrayList<NativeAdItem> items) {
        // The style argument is ignored; STYLE_DEFAULT (1) is always passed, so this returns a
        // NativeAdListView.
        return buildGroup(context, STYLE_DEFAULT, items);
    }

    public static View buildGroup(Activity context, int style, ArrayList<NativeAdItem> items) {
        View view = null;
        // Any style other than 1 returns null.
        switch (style) {
            case 1:
                view = new NativeAdListView(context, items);
                break;
            default:
                if (LibConfig.debugEnabled) {
                    Log.d(TAG, "syle not support!");
                }
                break;
        }
        return view;
    }

    public static final class ViewSize {
        private int width;
        private int height;

        public ViewSize() {
        }
    }
}
