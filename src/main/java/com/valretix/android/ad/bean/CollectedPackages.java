/*
 * saveCollectedPackages stores only pkgs; last_modify is not kept.
 */
package com.valretix.android.ad.bean;

import java.util.List;

/**
 * The adsconfig/packageinfo response.
 */
public class CollectedPackages {

    public List<PackageInfo> pkgs;

    public String last_modify;
}
