/*
 * Gson type token that captures AdStyleConfigInner, so the provider can decode one stored style
 * record through getType().
 */
package com.valretix.android.ad.style;

import com.google.gson.reflect.TypeToken;

final class AdStyleConfigInnerToken extends
        TypeToken<AdStyleConfigProvider.AdStyleConfigInner> {
    private AdStyleConfigProvider provider;

    AdStyleConfigInnerToken(AdStyleConfigProvider provider) {
    }
}
