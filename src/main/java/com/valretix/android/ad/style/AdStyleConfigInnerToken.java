package com.valretix.android.ad.style;

import com.valretix.common.json.token.JsonTypeToken;

final class AdStyleConfigInnerToken extends
        JsonTypeToken<AdStyleConfigProvider.AdStyleConfigInner> {
    private AdStyleConfigProvider provider;

    AdStyleConfigInnerToken(AdStyleConfigProvider provider) {
    }
}
