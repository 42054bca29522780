/*
 * Turns a list of server products into NativeAdItem objects, registering each one with
 * NativeAdFactory as it is built. The collection id is the creation time in milliseconds.
 * createView renders the held items through NativeTemplateFactory. toOpenCollection copies them
 * into the public OpenNativeAd form for outside callers.
 */
package com.valretix.android.ad.customized;

import android.app.Activity;
import android.view.View;

import com.valretix.android.ad.bean.Product;
import com.valretix.lib.internal.DataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组原生广告
 */

public class NativeAdCollection extends DataBean {
    /**
     * Filled once in the constructor and read by createView and toOpenCollection.
     */
    private ArrayList<NativeAdItem> items;

    public String id;


    public NativeAdCollection(List<Product> outerProducts, String adType, int outerWidth, int outerHight, NativeAdItem
            .NativeAdActionListener adActionListener) {
        // The id is the current time in milliseconds as text, so two collections made in the same
        // millisecond share an id.
        this.id = Long.toString(System.currentTimeMillis());
        this.items = new ArrayList<NativeAdItem>();
        addProducts(outerProducts, adType, outerWidth, outerHight, adActionListener);
    }

    private void addProducts(List<Product> outerProducts, String adType, int outerWidth, int outerHight,
                             NativeAdItem.NativeAdActionListener adActionListener) {
        if (outerProducts != null) {
            for (Product p : outerProducts) {
                NativeAdItem item = new NativeAdItem();
                String ad_id = p.ad_info_detail.ad_info_id;
                // The item id is the current time followed by the product's ad id; at time 1000
                // with ad id "ab" it becomes "1000ab".
                item.adId = generateId(ad_id);
                // The subtitle holds the ad id, not a text field of the product.
                item.subtitle = p.ad_info_detail.ad_info_id;
                item.title = p.product_name;
                item.description = p.ad_info_detail.ad_desc;
                item.iconUrl = p.product_icon;
                item.imageUrl = p.ad_info_detail.ad_pic_url;
                item.url = p.product_url;
                item.product = p;
                item.clickType = adType;
                item.players = p.playering;
                // Star ratings above 5 are capped: 7 becomes 5.0, while 3.5 stays 3.5.
                item.star = p.star > 5 ? 5.0f : p.star;
                item.width = outerWidth;
                item.height = outerHight;
                item.addActionListener(adActionListener);
                this.items.add(item);

                // Each item is also registered globally, so it can be found by code that does not
                // hold this collection.
                NativeAdFactory.addAdItem(item);
            }
        }
    }

    /**
     * Appends the given id to the current millisecond time. A null id is appended as the text
     * "null".
     */
    private static String generateId(String id) {
        String s = String.valueOf(System.currentTimeMillis());
        StringBuffer sb = new StringBuffer(s).append(id);
        return sb.toString();
    }

    public final View createView(Activity outerActivity) {
        // Renders with no options, so createViewWithOptions gets null for opt.
        return createViewWithOptions(outerActivity, null);

    }

    private View createViewWithOptions(Activity outerActivity, NativeAdOptions opt) {
        // 生成view
        // 需要传入当前view需要展示多少个广告的信息等
        return NativeTemplateFactory.buildGroup(outerActivity, 1, this.items);
    }

    private ArrayList<NativeAdItem> getItems() {
        return this.items;
    }

    /**
     * Returns null instead of an empty collection when there are no items. The result shares this
     * collection's id, so the two forms can be matched.
     */
    public final OpenNativeAdCollection toOpenCollection() {
        if (this.items == null || items.size() <= 0) {
            return null;
        }
        ArrayList<OpenNativeAd> openNativeAds = new ArrayList<OpenNativeAd>();
        for (NativeAdItem item : items) {
            openNativeAds.add(item.toOpenNativeAd());
        }
        OpenNativeAdCollection openCollection = new OpenNativeAdCollection();
        openCollection.nativeads = openNativeAds;
        openCollection.id = this.id;
        return openCollection;
    }
}
