/*
 * Lazily created singleton that requests the app's block config from the server and decides
 * whether an ad block may be used. BlockConfigCallback validates the server response and stores it
 * in preferences. isBlockAllowed re-reads that stored config on every call. Because the fetch is
 * asynchronous, checks made before the response arrives use the previously stored config, or none.
 */
package com.valretix.android.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.valretix.android.ad.bean.BlockInfo;
import com.google.gson.Gson;
import com.valretix.lib.config.LibConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * This class is used to fetch current app's block config
 *
 */
public final class BlockConfigManager {
    private static final String TAG = "BlockConfigManager";
    private static BlockConfigManager instance;

    private BlockConfigManager() {

    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static BlockConfigManager getInstance() {
        if (instance == null) {
            instance = new BlockConfigManager();
        }
        return instance;
    }

    /**
     * Sends appkey and channel_id as parameters and asks for the raw String body, which
     * BlockConfigCallback then validates and stores.
     */
    public final void fetchBlockConfig() {
        //请求服务器
        AdPlugin plugin = AdPlugin.getInstance();
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("appkey", plugin.getConsumerKey());
        paramsMap.put("channel_id", plugin.getChannel());
        AdHttpClient.requestWithClass("GET", LibConfig.baseUrl + "adsconfig/blockinfo", paramsMap,
                0, String.class, new BlockConfigCallback(BlockConfigManager.this)
        );
    }

    /**
     * Uses the same preferences file and key that BlockConfigCallback writes and loadBlockConfig
     * reads.
     */
    private static void saveBlockConfig(String response) {
        SharedPreferences sp = AdPlugin.getInstance().getApplicationContext().getSharedPreferences("valretix_sp", Context.MODE_PRIVATE);
        sp.edit().putString("block_config", response).commit();
    }

    /**
     * Parses the stored JSON on every call and returns null when nothing is stored, the stored
     * string is empty, or parsing fails.
     */
    private List<BlockInfo> loadBlockConfig() {
        Context applicationContext = AdPlugin.getInstance().getApplicationContext();
        SharedPreferences sp = applicationContext.getSharedPreferences("valretix_sp", Context.MODE_PRIVATE);
        String json = sp.getString("block_config", null);
        if (json == null || json.equals("")) return null;

        try {
            Gson jsonSerializer = new Gson();
            return jsonSerializer.fromJson(json, new BlockListTypeReference(BlockConfigManager.this).getType());
        } catch (Exception ex) {
            if (AdConstants.debugEnabled) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    public final boolean isBlockAllowed(String blockId) {
        // A null or empty id is refused even when no config exists.
        if (blockId == null || "".equals(blockId)) {
            return false;
        }

        // No usable config means no restriction, so any non-empty id is allowed.
        List<BlockInfo> list = loadBlockConfig();
        if (list == null || list.size() <= 0) {
            return true;
        }

        BlockInfo result = null;
        // The first entry with a matching block_id is used; later duplicates are ignored.
        for (BlockInfo blockInfo : list) {
            if (blockId.equals(blockInfo.block_id)) {
                result = blockInfo;
                break;
            }
        }

        // Once a non-empty config exists, any id missing from it is refused rather than allowed.
        if (result == null) {
            if (AdConstants.debugEnabled) {
                Log.w(TAG, "This app don't have block_id:" + blockId);
            }
            return false;
        }
        return isRateHit(result.rate);
    }

    private static boolean isRateHit(float rate) {
        // rate is compared with a draw from 0 to 99. For rate 0.3, 30 > draw holds for 30 of 100
        // values. A rate of 1 or above always hits, and a rate of 0 or below never does.
        return (int) (100 * rate) > new Random().nextInt(100);
    }

}
