/*
 * A banner style that adds text colours for background, title and content.
 */
package com.valretix.android.ad.style;

public class BannerAdDetailedStyle extends BaseBannerStyle {

    public BannerTextStyleConfig bannerTextStyleConfig;
}
