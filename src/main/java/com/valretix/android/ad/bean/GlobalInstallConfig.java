/*
 * Becomes FunConfig.allow_voice; install sound is off by default.
 */
package com.valretix.android.ad.bean;

public class GlobalInstallConfig {

    public boolean sound;
}
