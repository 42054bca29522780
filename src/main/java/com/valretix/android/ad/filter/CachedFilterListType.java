package com.valretix.android.ad.filter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Passed to Gson.fromJson when reading the cached server configuration.
 */
final class CachedFilterListType extends TypeToken<List<FilterItem>> {
    private FilterProviderManager owner;

    CachedFilterListType(FilterProviderManager manager) {
    }
}
