/*
 * Defaults when unset: carousel off, interval 20000 ms, sub-configs null.
 */
package com.valretix.android.ad.bean;

/**
 * The adsconfig/configapp response.
 */
public class AdServerConfig {

    public boolean carousel;

    public long carousel_interval = 20000L;

    public GlobalInstallConfig install;

    public GlobalDownloadConfig downloader;

    public GlobalQuitConfig quit;
}
