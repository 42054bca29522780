/*
 * Holder for the app id, block id and app key that each back end's Init reads. Each back end
 * checks only the fields it uses.
 */
package com.zenririo.ad.model;

public class TinMoblieADInit {
    private String mAPPID;
    private String mblockId;
    private String mAPPKEY;

    /**
     * Parameter order is id, block id, key.
     */
    public TinMoblieADInit(String mAPPID, String mblockId,String mAPPKEY) {
        this.mAPPKEY = mAPPKEY;
        this.mAPPID = mAPPID;
        this.mblockId = mblockId;
    }

    public String getmAPPID() {
        return mAPPID;
    }

    public String getmAPPKEY() {
        return mAPPKEY;
    }

    public String getmBlockId() {
        return mblockId;
    }
}
