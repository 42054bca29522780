package com.valretix.android.ad.style;

import com.valretix.common.json.token.JsonTypeToken;

final class PreemtiveStyleToken extends JsonTypeToken<PreemtiveStyle> {


    private AdStyleConfigProvider provider;

    PreemtiveStyleToken(AdStyleConfigProvider provider) {
    }
}
