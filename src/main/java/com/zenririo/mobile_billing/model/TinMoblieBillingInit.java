/*
 * Carries an app id and an app key to TinMoblieBilling.Init. Both are set once in the constructor,
 * with no setters, and null values are kept as given.
 */
package com.zenririo.mobile_billing.model;

public class TinMoblieBillingInit {
    private String mAPPID;
    private String mAPPKEY;

    public TinMoblieBillingInit(String mAPPID, String mAPPKEY) {
        this.mAPPID = mAPPID;
        this.mAPPKEY = mAPPKEY;
    }

    public String getAPPID() {
        return mAPPID;
    }

    public String getAPPKEY() {
        return mAPPKEY;
    }
}
