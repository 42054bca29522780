/*
 * Becomes FunConfig.allow_quit; quitting stays allowed unless set false.
 */
package com.valretix.android.ad.bean;

public class GlobalQuitConfig {

    public boolean quit = true;
}
