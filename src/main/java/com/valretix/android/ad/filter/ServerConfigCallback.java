/*
 * Handles the result of the server configuration request: success saves the response as JSON and
 * posts it for applying, while an error falls back to loadFilterItems and posts that list instead.
 */
package com.valretix.android.ad.filter;

import android.content.Context;

import com.valretix.android.ad.AdConstants;
import com.valretix.android.ad.AdDataStore;
import com.google.gson.Gson;
import com.valretix.lib.internal.ResponseCallback;
import com.valretix.lib.internal.ServerError;

import java.util.ArrayList;

final class ServerConfigCallback implements ResponseCallback {
    private FilterProviderManager owner;

    ServerConfigCallback(FilterProviderManager manager) {
        this.owner = manager;
    }

    @Override
    public final void onSuccess(Object response) {
        AdDataStore.getInstance((Context) null);
        AdDataStore.saveServerConfig(new Gson().toJson(response));
        this.owner.postMessage(response, FilterProviderManager.MSG_APPLY_LIST);
    }

    @Override
    public final void onError(ServerError error) {
        // This reads the cached configuration if under a day old, else the asset configuration,
        // which throws when absent.
        ArrayList filterItems = this.owner.loadFilterItems();
        this.owner.postMessage(filterItems, FilterProviderManager.MSG_APPLY_LIST);
        if (AdConstants.debugEnabled) {
            android.util.Log.e("FilterProviderManager", "serverError:" + error.toString());
        }
    }
}
