package com.valretix.android.ad.bean;

import com.google.gson.Gson;
import com.valretix.lib.internal.DataBean;

public class Product extends DataBean {

    public String id;

    public String product_desc;

    public String product_icon;

    public int net_type;

    public String product_name;

    public String product_package;

    public String product_url;

    public String product_version;

    public int showType;

    public String click_type_object;
    
    public Ad ad_info_detail;

    public String request_id;

    public boolean c_ctrl;

    public int playering;

    public float star;

    @Override
    public String toString() {
        return new Gson().toJsonTree(this).toString();
    }

    @Override
    public boolean equals(Object obj) {
        // A product equals itself. Others are equal only when both have ad_info_detail. The ids are
        // compared with ==, so they must be the same String instance, not just equal text: copies
        // read from two answers differ, and each block caches its own. Anything not a Product is
        // not equal.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Product)) {
            return false;
        }
        Product item = (Product) obj;
        if (item.ad_info_detail != null && ad_info_detail != null) {
            if (item.id == id
                    && item.ad_info_detail.ad_info_id == ad_info_detail.ad_info_id) {
                return true;
            }
        }
        return false;
    }

}
