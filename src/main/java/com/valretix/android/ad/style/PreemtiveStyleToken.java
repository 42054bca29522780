/*
 * Gson type token that captures PreemtiveStyle, used by parseStyle for that style kind.
 */
package com.valretix.android.ad.style;

import com.google.gson.reflect.TypeToken;

final class PreemtiveStyleToken extends TypeToken<PreemtiveStyle> {


    private AdStyleConfigProvider provider;

    PreemtiveStyleToken(AdStyleConfigProvider provider) {
    }
}
