/*
 * Holds the banner text colours for background, title and content as strings.
 */
package com.valretix.android.ad.style;

public class BannerTextStyleConfig {

    public String backgroundColor;

    public String titleColor;

    public String contentColor;
}
