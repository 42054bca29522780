/*
 * A Style subtype for banners that adds no fields of its own.
 */
package com.valretix.android.ad.style;

public class BaseBannerStyle extends Style {
}
