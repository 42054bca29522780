/*
 * Supplies the List<FilterItem> type loadConfig hands to NetworkClient for parsing the server
 * response.
 */
package com.valretix.android.ad.filter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class ServerFilterListType extends TypeToken<List<FilterItem>> {
    private FilterProviderManager owner;

    ServerFilterListType(FilterProviderManager manager) {
    }
}
