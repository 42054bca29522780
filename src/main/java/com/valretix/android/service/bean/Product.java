package com.valretix.android.service.bean;

import com.valretix.common.json.JsonSerializer;
import com.valretix.lib.internal.BaseBean;

public class Product extends BaseBean {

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

    @Override
    public String toString() {
        JsonSerializer serialize = new JsonSerializer();
        return serialize.serialize(this).toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Products are equal only when both have ad_info_detail. The ids are compared with ==, so
        // they must be the same String instance, not just equal text. A product without
        // ad_info_detail is not equal even to itself.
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
