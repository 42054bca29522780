/*
 * create copies the listed Product fields one by one into a new object and then sets the request
 * fields. A field not listed there is not carried over.
 */
package com.valretix.android.ad.bean;

/**
 * A product together with where it was requested: block id, request type and subtype.
 */
public class SourceProduct extends Product {

    public String bid;

    public int type;

    public int subType;

    /**
     * create never sets source, so it keeps its default 0.
     */
    public int source;

    public static SourceProduct create(Product p, String bid, int type, int subType) {
        SourceProduct sp = new SourceProduct();
        // A null product still gives a SourceProduct, with only bid, type and subType set.
        if (p != null) {
            sp.id = p.id;
            sp.product_desc = p.product_desc;
            sp.product_icon = p.product_icon;
            sp.net_type = p.net_type;
            sp.product_name = p.product_name;
            sp.product_package = p.product_package;
            sp.product_url = p.product_url;
            sp.product_version = p.product_version;
            sp.showType = p.showType;
            sp.click_type_object = p.click_type_object;
            sp.ad_info_detail = p.ad_info_detail;
            sp.request_id = p.request_id;
            sp.c_ctrl = p.c_ctrl;
            sp.playering = p.playering;
            sp.star = p.star;
        }
        sp.bid = bid;
        sp.type = type;
        sp.subType = subType;
        return sp;
    }
}
