package com.valretix.android.ad.bean;

/**
 * One entry of the adsconfig/blockinfo list.
 */
public class BlockInfo {

    public String block_id;

    public float rate;
}
