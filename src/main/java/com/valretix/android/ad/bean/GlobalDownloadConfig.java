/*
 * Becomes FunConfig.allow_pause; pausing stays allowed unless set false.
 */
package com.valretix.android.ad.bean;

public class GlobalDownloadConfig {

    public boolean pause = true;
}
