/*
 * Loads customized ad products for one block in the background and hands them to a listener as a
 * NativeAdCollection. load queues a LoadTask on the shared provider executor. The task sends a GET
 * request built from filter values and device, app and block data. A ServerError response is
 * reported through onError. Otherwise handleProducts drops products whose app is already
 * installed, optionally reorders them when the server config sets c_ctrl, builds and registers the
 * collection, and calls onSuccess. Listener callbacks run on the executor's thread, not the thread
 * that called load.
 */
package com.valretix.android.ad.customized;

import android.content.Context;
import android.util.Log;

import com.valretix.android.ad.AdConstants;
import com.valretix.android.ad.AdHttpClient;
import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.PackageCollector;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.sort.SortClient;
import com.valretix.android.ad.provider.ProviderManager;
import com.valretix.android.ad.filter.FilterProviderManager;
import com.valretix.android.ad.ImageUtils;
import com.valretix.lib.config.LibConfig;
import com.valretix.lib.util.DisplayUtils;
import com.valretix.lib.internal.DataBean;
import com.valretix.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NativeAdProvider {
    private static final String TAG = "NativeAdProvider";

    private String blockId;
    private int width;
    private int height;
    /**
     * Sent to the server as the "count" parameter.
     */
    private int pageSize;
    private boolean cacheBigImage;
    private AdRequestListener listener;
    private NativeAdItem.NativeAdActionListener nativeEventListener;
    /**
     * Fixed at 5 in the constructor and sent as "subtype".
     */
    private int subType;

    public NativeAdProvider(String blockId, int width, int height, int pageSize,
                            boolean cacheBigImage, AdRequestListener listener, NativeAdItem.NativeAdActionListener
                                nativeEventListener) {
        this.blockId = blockId;
        this.width = width;
        this.height = height;
        this.pageSize = pageSize;
        this.listener = listener;
        this.subType = 5;
        this.cacheBigImage = true;
        this.nativeEventListener = nativeEventListener;
    }

    public final void load() {
        Executor executor = ProviderManager.getExecutor();
        // Returns at once; the result arrives later through the listener.
        executor.execute(new LoadTask());
    }

    /**
     * A null response or null product list ends quietly, with no listener callback.
     */
    private void handleProducts(InnnerProduct inner) {
        if (inner != null && inner.products != null) {
            AdPlugin ad = AdPlugin.getInstance();
            ArrayList<Product> dataList = inner.products;
            if (dataList == null || dataList.size() <= 0) {
                if (listener != null) {
                    listener.onError("size is 0!!!");
                }
                return;
            } else {
                // An analysis event is logged only once a non-empty product list has arrived.
                ad.adAnalysis(15, 5, 0, blockId, 0);
            }
            // 过滤掉已安装应用的广告
            Context context = AdPlugin.getInstance().getApplicationContext();
            // filterInstalled gets a non-empty list here, so it returns a list rather than null.
            List<Product> productList = filterInstalled(context, inner.products);
            // If every product's app is already installed, nothing is shown and onError is called.
            if (productList.size() <= 0) {
                if (listener != null) {
                    listener.onError("some app is install!");
                }
                return;
            }

            if (inner.config.c_ctrl) {
                // With c_ctrl set, the order comes from SortClient; otherwise the server's order
                // is kept.
                productList = sortProducts(productList);
            }

            NativeAdCollection collection = new NativeAdCollection(productList, blockId, width, height,
                    nativeEventListener);
            // The collection is registered before the listener hears about it.
            NativeAdFactory.addCollection(collection);
            if (listener != null) {
                listener.onSuccess(collection);
            }
        }
    }

    /**
     * Returns null for a null or empty input. Otherwise it returns the products whose package is
     * not installed, which may be an empty list.
     */
    private static List<Product> filterInstalled(Context context, List<Product> products) {
        List<Product> valid = null;
        if (products != null && products.size() > 0) {
            valid = new ArrayList<Product>();
            for (Product p : products) {
                if (!DisplayUtils.isAppInstalled(context, p.product_package)) {
                    valid.add(p);
                }
            }
        }
        return valid;
    }

    /**
     * Sends the ad ids to SortClient and rebuilds the list in the order it returns. A null or
     * empty answer keeps the input order.
     */
    private ArrayList<Product> sortProducts(List<Product> products) {
        ArrayList<String> sorted = new ArrayList<String>();
        String json = buildAdIdsJson(products);
        sorted = SortClient.getInstance().sortAds(json);

        ArrayList<Product> newSorted = null;
        if (sorted != null && sorted.size() > 0) {
            newSorted = reorderProducts(sorted, products);
            if (AdConstants.debugEnabled) {
                Log.d(TAG, "sortedAd:" + sorted.toString());
            }
        } else {
            Log.w(TAG, "client error!");
            // The fallback returns the caller's list itself, cast to ArrayList.
            newSorted = (ArrayList) products;
        }
        return newSorted;
    }

    /**
     * Builds a JSON array of {"adid", "pid"} objects, skipping products without an ad id. With
     * fewer than two products it returns "[]", since there is nothing to reorder.
     */
    private static String buildAdIdsJson(List<Product> products) {
        JSONArray jsonArray = new JSONArray();
        if (products != null && products.size() >= 2) {
            for (Product p : products) {
                if (p.ad_info_detail != null && p.ad_info_detail.ad_info_id != null) {
                    Map<String, Object> childJson = new HashMap<String, Object>();
                    childJson.put("adid", p.ad_info_detail.ad_info_id);
                    childJson.put("pid", p.id);
                    jsonArray.put(new JSONObject(childJson));
                }
            }
        }
        return jsonArray.toString();
    }

    /**
     * For each id in sorted order, adds every product whose trimmed ad id matches it. Products
     * with no matching id are left out, and a repeated id adds its product again. For example, ids
     * ["b","a"] with products a, b, c give b, a. A null list or a single id returns the input list
     * unchanged.
     */
    private static ArrayList<Product> reorderProducts(ArrayList<String> sorted, List<Product> products) {
        ArrayList<Product> newSorted = null;
        if (sorted != null && sorted.size() > 1) {
            newSorted = new ArrayList<Product>();
            for (String adId : sorted) {
                for (Product p : products) {
                    if (p.ad_info_detail != null && p.ad_info_detail.ad_info_id != null) {
                        String pAdId = p.ad_info_detail.ad_info_id.trim();
                        if (pAdId.equals(adId.trim())) {
                            newSorted.add(p);
                        }
                    }
                }
            }
        } else {
            return (ArrayList) products;
        }
        return newSorted;
    }

    final class LoadTask implements Runnable {

        @Override
        public final void run() {
            AdPlugin ap = AdPlugin.getInstance();
            Context context = ap.getApplicationContext();
            ap.adAnalysis(1, 5, 0, blockId, 0);
            // The request starts from a copy of the filter values, so the keys set below override
            // any filter key with the same name.
            HashMap<String, Object> requestParams = new HashMap<>(FilterProviderManager.getInstance(context).getFilterValues());
            requestParams.put("appkey", ap.getConsumerKey());
            requestParams.put("subtype", subType);
            requestParams.put("channel_id", ap.getChannel());
            requestParams.put("block_id", blockId);
            requestParams.put("screen_type", ImageUtils.getScreenType(context));
            requestParams.put("count", pageSize);
            requestParams.put("w", width);
            requestParams.put("h", height);
            requestParams.put("pkglist", PackageCollector.getInstance().getIds());

            // The endpoint is the configured server URL followed by "ads/customizedad".
            String url = new StringBuilder(String.valueOf(LibConfig.serverUrl)).append("ads/customizedad").toString();

            // The request blocks this worker thread until the response is parsed into
            // InnnerProduct.
            Object respObj = AdHttpClient.requestSyncWithType("GET", url, requestParams, new InnnerProductToken(this).getType());

            if (respObj instanceof ServerError) {
                if (listener != null) {
                    listener.onError("server error!!!");
                }
            } else {
                // Any response that is not a ServerError is treated as InnnerProduct; a null
                // response passes through the cast and handleProducts ignores it.
                InnnerProduct product = (InnnerProduct) respObj;
                handleProducts(product);
            }
        }
    }

    /**
     * The response shape: the product list plus the config that decides client-side sorting.
     */
    static public class InnnerProduct extends DataBean {
        public ArrayList<Product> products;
        public NativeConfig config;
    }
}
