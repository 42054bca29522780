package com.valretix.android.ad.filter;

import com.valretix.c.a.c.a_2;

import java.util.List;

/**
 * Passed to k().a when reading the asset configuration.
 */
final class AssetFilterListType extends a_2<List<FilterItem>> {
    private FilterProviderManager owner;

    AssetFilterListType(FilterProviderManager manager) {
    }
}
