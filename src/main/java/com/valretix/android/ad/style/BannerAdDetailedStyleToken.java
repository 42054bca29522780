/*
 * Gson type token that captures BannerAdDetailedStyle, used by parseStyle for the detailed banner
 * style kind.
 */
package com.valretix.android.ad.style;

import com.google.gson.reflect.TypeToken;

final class BannerAdDetailedStyleToken extends TypeToken<BannerAdDetailedStyle> {


    private AdStyleConfigProvider provider;

    BannerAdDetailedStyleToken(AdStyleConfigProvider provider) {
    }
}
