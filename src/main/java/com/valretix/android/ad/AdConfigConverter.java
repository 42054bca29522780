package com.valretix.android.ad;

import android.content.Context;

import com.valretix.android.ad.bean.AdServerConfig;

/**
 * Holds the global ad config of the server and turns it into the service's FunConfig.
 */
public final class AdConfigConverter {

    private static AdConfigConverter instance;

    Context context;

    private AdServerConfig config;

    private AdConfigConverter(Context context) {
        this.context = context;
    }

    public static synchronized AdConfigConverter getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigConverter(context);
        }
        return instance;
    }

    /**
     * The last config from the server; before one has come, the saved carousel values.
     */
    public synchronized AdServerConfig getConfig() {
        if (config == null) {
            AdDataStore.setContext(context);
            config = new AdServerConfig();
            config.carousel = AdDataStore.getCarousel();
            config.carousel_interval = AdDataStore.getCarouselInterval();
        }
        return config;
    }

    static FunConfig convertConfig(AdConfigConverter converter, AdServerConfig config) {
        synchronized (converter) {
            converter.config = config;
        }
        FunConfig fun = new FunConfig();
        fun.allow_voice = config.install.sound;
        fun.allow_pause = config.downloader.pause;
        fun.allow_quit = config.quit.quit;
        return fun;
    }
}
