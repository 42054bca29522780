/*
 * Receives the block-config response and checks that Gson can parse it as a list of BlockInfo.
 * Only after that check passes is the raw string stored under "block_config" in the "valretix_sp"
 * preferences, where BlockConfigManager reads it. Server errors are ignored, leaving any earlier
 * stored config unchanged.
 */
package com.valretix.android.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valretix.lib.internal.ResponseCallback;
import com.valretix.lib.internal.ServerError;

final class BlockConfigCallback implements ResponseCallback {

    private BlockConfigManager manager;

    BlockConfigCallback(BlockConfigManager _manager) {
        this.manager = _manager;
    }

    @Override
    public final void onSuccess(Object _response) {
        // The cast relies on the request asking for String.class, as fetchBlockConfig does.
        String response = (String) _response;

        //鉴定可用性
        try {
            Gson jsonSerializer = new Gson();
            // The parsed value is discarded because the parse serves only as validation: a parse
            // failure throws and skips the save.
            jsonSerializer.fromJson(response, new BlockListTypeToken(BlockConfigCallback.this).getType());
            Context applicationContext = AdPlugin.getInstance().getApplicationContext();
            SharedPreferences sp = applicationContext.getSharedPreferences("valretix_sp", Context.MODE_PRIVATE);
            // commit() writes synchronously on whichever thread delivers this callback.
            sp.edit().putString("block_config", response).commit();
        } catch (Exception ex) {
            if (AdConstants.debugEnabled) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void onError(ServerError error) {
    }
}
