/*
 * Gson type token for the base banner style kind; the type it captures is BannerAdDetailedStyle.
 */
package com.valretix.android.ad.style;

import com.google.gson.reflect.TypeToken;

final class BaseBannerStyleToken extends TypeToken<BannerAdDetailedStyle> {


    private AdStyleConfigProvider provider;

    BaseBannerStyleToken(AdStyleConfigProvider provider) {
    }
}
