/*
 * Plain data copy of one ad for outside callers, as produced by NativeAdItem.toOpenNativeAd.
 */
package com.valretix.android.ad.customized;

import com.valretix.lib.internal.DataBean;

/**
 * 三方用的对象
 */

public class OpenNativeAd extends DataBean {

    public String id;
    public String title;
    public String des;
    public String icon;
    public String image;
    public int players;
    public float star;
    public String url;
    public int height;
    public int width;

    public int download_state;
}
