package com.valretix.android.ad.filter;

/**
 * One targeting filter: its type ("default", "custom_install", "custom_imei"), the parameter
 * name the value is sent under, and the configured value.
 */
public class FilterItem {
    public String type;

    public String params;

    public String value;
}
