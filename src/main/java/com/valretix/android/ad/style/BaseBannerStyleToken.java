package com.valretix.android.ad.style;

import com.valretix.common.json.token.JsonTypeToken;

final class BaseBannerStyleToken extends JsonTypeToken<BannerAdDetailedStyle> {


    private AdStyleConfigProvider provider;

    BaseBannerStyleToken(AdStyleConfigProvider provider) {
    }
}
