package com.valretix.android.ad.customized;

/**
 * Options for building a native ad collection's view; none are defined yet.
 */
public class NativeAdOptions {
}
