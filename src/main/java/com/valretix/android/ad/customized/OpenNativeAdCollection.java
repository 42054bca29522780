/*
 * Groups exported ads with the id of the NativeAdCollection they came from, as built by its
 * toOpenCollection.
 */
package com.valretix.android.ad.customized;

import com.valretix.lib.internal.DataBean;

import java.util.ArrayList;

public class OpenNativeAdCollection extends DataBean {
    public ArrayList<OpenNativeAd> nativeads;
    public String id;
}
