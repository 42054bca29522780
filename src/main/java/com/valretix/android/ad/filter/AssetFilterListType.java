package com.valretix.android.ad.filter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Passed to Gson.fromJson when reading the asset configuration.
 */
final class AssetFilterListType extends TypeToken<List<FilterItem>> {
    private FilterProviderManager owner;

    AssetFilterListType(FilterProviderManager manager) {
    }
}
