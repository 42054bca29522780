package com.valretix.android.ad.filter;

import com.valretix.c.a.c.a_2;

import java.util.List;

/**
 * Response type given to NetworkClient.request for the server configuration.
 */
final class ServerFilterListType extends a_2<List<FilterItem>> {
    private FilterProviderManager owner;

    ServerFilterListType(FilterProviderManager manager) {
    }
}
