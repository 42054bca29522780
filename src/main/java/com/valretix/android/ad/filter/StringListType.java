package com.valretix.android.ad.filter;

import com.valretix.c.a.c.a_2;

import java.util.List;

/**
 * Used by calculateMatchRatio to read the list of package patterns.
 */
final class StringListType extends a_2<List<String>> {
    private FilterProviderManager owner;

    StringListType(FilterProviderManager manager) {
    }
}
