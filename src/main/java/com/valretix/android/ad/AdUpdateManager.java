/*
 * Re-fetches the app config on the main thread a minute after each update call, with a per-round
 * limit. checkUpdate starts a new round by resetting the counter that update checks. Each allowed
 * update posts one delayed GET, and its answer goes to an AdConfigListener built from the
 * converter and the plugin.
 */
package com.valretix.android.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valretix.android.ad.bean.AdServerConfig;
import com.valretix.lib.config.LibConfig;

import java.util.HashMap;

/**
 * Asks again for the ad server config (adsconfig/configapp) after a server error: a minute
 * later, at most three times from each checkUpdate.
 */
final class AdUpdateManager {
    private static final int MAX_RETRIES = 3;
    private static final long RETRY_DELAY = 60 * 1000L;

    private static AdUpdateManager instance;

    private final Context context;
    /**
     * Guarded by the instance lock; counts update calls since the last checkUpdate.
     */
    private int retries;

    private AdUpdateManager(Context context) {
        this.context = context;
    }

    static synchronized AdUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdUpdateManager(context);
        }
        return instance;
    }

    synchronized void checkUpdate() {
        retries = 0;
    }

    synchronized void update() {
        // For example, after three calls the fourth posts nothing until checkUpdate resets the
        // count.
        if (retries >= MAX_RETRIES) {
            return;
        }
        retries++;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdPlugin plugin = AdPlugin.getInstance();
                // The key and channel are read from the plugin when the delay ends, not when
                // update was called.
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("appkey", plugin.getConsumerKey());
                params.put("channel_id", plugin.getChannel());
                AdHttpClient.requestWithClass("GET", LibConfig.baseUrl + "adsconfig/configapp", params, 0,
                        AdServerConfig.class, new AdConfigListener(AdConfigConverter.getInstance(context), plugin));
            }
        }, RETRY_DELAY);
    }
}
