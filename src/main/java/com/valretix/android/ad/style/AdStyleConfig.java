/*
 * Holds a block's id, type, subtype and display style as plain fields.
 */
package com.valretix.android.ad.style;

public class AdStyleConfig {

    public String block_id;

    public int subType;

    public int type;

    public Style style;
}
