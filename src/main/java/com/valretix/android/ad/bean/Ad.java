package com.valretix.android.ad.bean;

import com.valretix.android.ad.ImageUtils;

/**
 * The ad detail of a Product (JSON key ad_info_detail).
 */
public class Ad {

    public String ad_info_id;

    public int type;

    public String ad_name;

    public String ad_desc;

    public String ad_pic_url;

    public String ad_click_type_object;

    public float screen_ratio;

    public int screen_type;

    public int show_time;

    /** The ad has a picture to show. */
    public boolean isValid() {
        return ad_pic_url != null && ad_pic_url.length() > 0;
    }

    /** The picture is in the local cache, so the ad can be shown at once. */
    public boolean isReady() {
        return isValid() && ImageUtils.cacheExists(ad_pic_url);
    }
}
