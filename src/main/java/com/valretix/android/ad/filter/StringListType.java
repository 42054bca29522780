/*
 * Supplies the List<String> type calculateMatchRatio uses to parse package pattern lists.
 */
package com.valretix.android.ad.filter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class StringListType extends TypeToken<List<String>> {
    private FilterProviderManager owner;

    StringListType(FilterProviderManager manager) {
    }
}
