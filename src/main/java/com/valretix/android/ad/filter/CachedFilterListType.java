package com.valretix.android.ad.filter;

import com.valretix.c.a.c.a_2;

import java.util.List;

/**
 * Passed to k().a when reading the cached server configuration.
 */
final class CachedFilterListType extends a_2<List<FilterItem>> {
    private FilterProviderManager owner;

    CachedFilterListType(FilterProviderManager manager) {
    }
}
