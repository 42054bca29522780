package com.valretix.android.ad.style;

import com.valretix.common.json.token.JsonTypeToken;

final class BannerAdDetailedStyleToken extends JsonTypeToken<BannerAdDetailedStyle> {


    private AdStyleConfigProvider provider;

    BannerAdDetailedStyleToken(AdStyleConfigProvider provider) {
    }
}
