package com.valretix.android.ad.bean;

/**
 * A package the server wants reported when it is installed, and its id.
 */
public class PackageInfo {

    public String id;

    public String pkg;
}
