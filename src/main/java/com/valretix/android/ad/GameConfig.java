package com.valretix.android.ad;

/**
 * The game config last fetched from the server (adsconfig/gameconfig).
 */
final class GameConfig {
    static String config;

    private GameConfig() {
    }

    static void reset() {
        config = null;
    }
}
