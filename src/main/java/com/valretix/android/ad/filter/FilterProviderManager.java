package com.valretix.android.ad.filter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.valretix.android.ad.AdConstants;
import com.valretix.android.ad.AdDataStore;
import com.valretix.android.ad.AdPlugin;
import com.google.gson.Gson;
import com.valretix.lib.config.LibConfig;
import com.valretix.lib.util.DisplayUtils;
import com.valretix.lib.internal.NetworkClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the filter configuration and collects the filter values.
 */
public final class FilterProviderManager {

    private static final String TAG = "FilterProviderManager";
    /* =================
    * Used to store the value of the filter
    * =================*/
    HashMap<String, Object> filterValues = new HashMap<>();
    // / filter item type
    private static final String TYPE_DEFAULT = "default";
    private static final String KEY_CUSTOM_INSTALL = "custom_install";
    private static final String KEY_CUSTOM_IMEI = "custom_imei";
    Context context;
    private HandlerThread thread;
    private Handler handler;
    /**
     * The message codes that FilterHandler dispatches on.
     */
    static final int MSG_REFRESH = 0;
    static final int MSG_PRUNE_FILTERS = 1;
    static final int MSG_APPLY_LIST = 2;
    static final int MSG_INSTALL_CHECK = 3;
    private static FilterProviderManager sInstance = null;

    /**
     * Every posted message runs on this one HandlerThread, in the order it was posted.
     */
    private FilterProviderManager(Context context) {
        this.context = context;
        thread = new HandlerThread("filter_thread");
        thread.start();
        handler = new FilterHandler(this, thread.getLooper());
    }

    /**
     * Synchronized so only one instance and one filter_thread are ever created. The context from
     * the first call is kept and later ones are ignored.
     */
    public static synchronized FilterProviderManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FilterProviderManager(context);
        }
        return sInstance;
    }

    /**
     * Reloads the filter configuration and recomputes the filter values.
     */
    public final void refresh() {
        // Asynchronous: this returns at once, and the reload happens on filter_thread.
        postMessage(null, MSG_REFRESH);
    }

    /**
     * Returns the collected filter values.
     */
    public final HashMap<String, Object> getFilterValues() {
        return filterValues;
    }

    /**
     * Collect ready-made filters.
     *
     * @return a new map with the current filter values
     */
    public final HashMap<String, Object> collectFilters() {
        // A non-null map is passed, so filterValues stays untouched; custom_install items write
        // their ratio into the returned map too.
        ArrayList<FilterItem> filterItems = loadFilterItems();
        HashMap<String, Object> filterVals = new HashMap<>();
        fillFilterValues(context, filterItems, filterVals);
        return filterVals;
    }

    /**
     * Load the filter item.
     * The configuration cached from the server is used for up to one day; otherwise,
     * the configuration taken from assets \ valretix \ ad \ ad_filter_config.txt is used.
     *
     * @return The list of active filters
     */
    final ArrayList<FilterItem> loadFilterItems() {
        // Determine if the server configuration is cached, and if so, use the cache if it doesn't exceed one day
        AdDataStore.Maths serverConfig = AdDataStore.getInstance(context).getServerConfig();
        boolean shouldUseCache = false;

        if (serverConfig != null) {
            long now = System.currentTimeMillis();
            long updateTime = serverConfig.updateTime;
            long updateInterval = now - updateTime;

            // One day is 24*60*60*1000 = 86,400,000 ms. An update time in the future gives a
            // negative interval and still counts as fresh.
            if (updateInterval <= AdConstants.oneDayMillis) {
                shouldUseCache = true;
            }
        }

        ArrayList<FilterItem> list = new ArrayList<>();

        if (shouldUseCache) {
            try {
                // If this throws, list stays the empty list created above. The asset fallback is
                // only used on a later call, once the cache has been cleared.
                list = new Gson().fromJson(serverConfig.content, new CachedFilterListType(this).getType());
            } catch (Exception e) {
                e.printStackTrace();
                // The cached server configuration cannot be parsed; discard it
                AdDataStore.getInstance((Context) null);
                AdDataStore.clearServerConfig();
            }
        }
        // Need to read the local default configuration cases:
        // 1. No cache
        // 2. Exceeded the waiting duration
        else {
            // Unlike a bad cache, a missing asset configuration is not recovered here; the
            // exception propagates to the caller.
            String config = AdPlugin.getInstance().getFilterConfig();
            if (config == null) {
                throw new RuntimeException("Losing the file assetsmobgi/ad/ad_filter_config.txt");
            }
            list = new Gson().fromJson(config, new AssetFilterListType(this).getType());
        }
        return list;
    }

    private static final String KEY_START_TIMES_TODAY = "start_times_today";
    private static final String KEY_START_TIMES_ADDUP = "start_times_addup";
    private static final String KEY_START_DAYS_ADDUP = "start_days_addup";
    private static final String KEY_START_DAYS_LATEST_INTERVAL = "start_days_latest_interval";
    private static final String KEY_START_DAYS_FIRST_INTERVAL = "start_days_first_interval";
    private static final String KEY_NET_TYPE = "net_type";
    private static final String KEY_OPERATOR = "operator";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_APP_VERSION_CODE = "app_version_code";
    private static final String KEY_CUMULATIVE_AMOUNT = "cumulative_amount";
    private static final String KEY_APP_CUMULATIVE_AMOUNT = "app_cumulative_amount";
    private static final String KEY_APP_TYPE = "app_type";
    private static final String KEY_CITY = "city";
    private static final String KEY_TIME = "time";
    private static final String KEY_VENDORS_BRAND = "vendors_brand";
    private static final String KEY_DEVICE_TYPE = "device_type";
    private static final String KEY_DATE = "date";
    private static final String KEY_RESOLUTION = "resolution";

    /**
     * Load filter value
     *
     * @param context context used to read the values
     * @param filterItemGroup Filter Item List
     * @param ret Return the collection instance which fills the field; when null the shared values are refilled
     */
    final void fillFilterValues(Context context, ArrayList<FilterItem> filterItemGroup,
            HashMap<String, Object> ret) {
        // A null or empty list returns before the clear below, so the previous shared values are
        // kept.
        if (filterItemGroup == null || filterItemGroup.size() <= 0) {
            return;
        }
        // A null ret means the shared map is refilled. It is cleared first so that entries for
        // items no longer configured disappear.
        if (ret == null) {
            ret = filterValues;
            ret.clear();
        }
        for (FilterItem item : filterItemGroup) {
            // Items missing type or params are skipped without a log.
            if (item == null || item.type == null || item.params == null) {
                continue;
            }
            AdDataStore store = AdDataStore.getInstance(context);
            Object val = null;
            /*
             * Load built-in data
             */
            if (TYPE_DEFAULT.equalsIgnoreCase(item.type)) {
                // Today cold start number
                if (KEY_START_TIMES_TODAY.equalsIgnoreCase(item.params)) {
                    val = store.getStartTimesToday();
                }
                // Cumulative number of cold start
                else if (KEY_START_TIMES_ADDUP.equalsIgnoreCase(item.params)) {
                    val = AdDataStore.getStartTimesAddup();
                }
                // Cumulative cold start days
                else if (KEY_START_DAYS_ADDUP.equalsIgnoreCase(item.params)) {
                    val = AdDataStore.getStartDaysAddup();
                }
                // Interval in days since the latest start
                else if (KEY_START_DAYS_LATEST_INTERVAL.equalsIgnoreCase(item.params)) {
                    val = AdDataStore.getStartDaysLatestInterval();
                }
                // Interval in days since the first start
                else if (KEY_START_DAYS_FIRST_INTERVAL.equalsIgnoreCase(item.params)) {
                    val = AdDataStore.getStartDaysFirstInterval();
                }
                // city
                else if (KEY_CITY.equalsIgnoreCase(item.params)) {
                    val = DisplayUtils.getCity();
                }
                // Network type
                else if (KEY_NET_TYPE.equalsIgnoreCase(item.params)) {
                    val = DisplayUtils.getNetType(context);
                }
                // The current telecom operator
                else if (KEY_OPERATOR.equalsIgnoreCase(item.params)) {
                    val = DisplayUtils.getOperator(context);
                }
                // App version number
                else if (KEY_APP_VERSION.equalsIgnoreCase(item.params)) {
                    val = DisplayUtils.getAppVersion(context);
                }
                // App internal version number
                else if (KEY_APP_VERSION_CODE.equalsIgnoreCase(item.params)) {
                    val = DisplayUtils.getAppVersionCode(context);
                }
                // The cumulative amount, always 0 on the client
                else if (KEY_CUMULATIVE_AMOUNT.equalsIgnoreCase(item.params)) {
                    val = 0;
                }
                // Application package name
                else if (KEY_APP_TYPE.equalsIgnoreCase(item.params)) {
                    val = context.getPackageName();
                }
                // timestamp
                else if (KEY_TIME.equalsIgnoreCase(item.params)) {
                    // Seconds rather than milliseconds, e.g. 1,234,567,890,123 ms becomes
                    // 1,234,567,890.
                    val = System.currentTimeMillis() / 1000;
                }
                // mobile phone brand
                else if (KEY_VENDORS_BRAND.equalsIgnoreCase(item.params)) {
                    val = Build.BRAND;
                }
                // Device type
                else if (KEY_DEVICE_TYPE.equalsIgnoreCase(item.params)) {
                    val = Build.MODEL;
                }
                // date
                else if (KEY_DATE.equalsIgnoreCase(item.params)) {
                    val = "d";
                }
                // resolution
                else if (KEY_RESOLUTION.equalsIgnoreCase(item.params)) {
                    val = DisplayUtils.getResolution(context);
                }
                // Application cumulative amount, computed by the server
                else if (KEY_APP_CUMULATIVE_AMOUNT.equalsIgnoreCase(item.params)) {
                    val = "server handle it!";
                } else {
                    // Unsupported built-in item
                    android.util.Log.w(TAG, "1.5.0 not support type:" + item.params);
                    // Unknown built-in keys leave no entry in the map.
                    continue;
                }
                // Params match case-insensitively, but the key is stored exactly as spelled in the
                // configuration.
                ret.put(item.params, val);
            }
            /*
             * Local generation or external call parameters
             */
            // Determine if specific applications are installed
            else if (KEY_CUSTOM_INSTALL.equalsIgnoreCase(item.type)) {
                // Runs synchronously on the current thread and writes to ret.
                runInstallFilter(item, ret);
            } else if (KEY_CUSTOM_IMEI.equalsIgnoreCase(item.type)) {
                ret.put(item.params, DisplayUtils.getImei(context));
            } else {
                android.util.Log.w(TAG, "1.5.0 not support type:" + item.type);
            }
        }
    }

    /**
     * Returns the fraction of listed patterns that are installed. For example, 2 of 3 installed
     * gives 0.6667. The result is 0 for null or empty input or on any exception, and 1 for an
     * empty list.
     */
    private float calculateMatchRatio(Context context, String pkgStr) {
        float val = 0;
        if (pkgStr == null || "".equals(pkgStr)) {
            return val;
        }
        // Backslashes are stripped before the string is read as a list.
        pkgStr = pkgStr.replace("\\", "");
        try {
            ArrayList<String> list = new Gson().fromJson(pkgStr, new StringListType(this).getType());
            float match = 0;
            for (String item : list) {
                // Turn the wildcards into a regular expression
                item = item.contains("?") ? item.replace("?", ".") : item;
                item = item.contains("*") ? item.replace("*", ".*") : item;
                if (DisplayUtils.hasInstalledPackage(context, item)) {
                    match++;
                }
            }
            int itemSize = list.size();
            // Calculates the ratio of the installed application to the scheduled application
            val = itemSize > 0 ? (match / itemSize) : 1;
        } catch (Exception e) {
            // The exception is swallowed, and val is still 0 at that point.
            if (AdConstants.debugEnabled) {
                e.printStackTrace();
            }
        }
        return val;
    }

    /**
     * Remove invalid data
     *
     * @param list Valid filter list
     */
    void removeStaleFilters(ArrayList<FilterItem> list) {
        // Removing through the iterator is required; removing from the map directly while
        // iterating its key set throws ConcurrentModificationException.
        for (Iterator<String> iterator = filterValues.keySet().iterator(); iterator.hasNext(); ) {
            String mappingkey = iterator.next();
            boolean exists = hasFilterParam(list, mappingkey);
            if (!exists)
                iterator.remove();
        }
    }

    /**
     * Exact, case-sensitive comparison, unlike the case-insensitive matching in fillFilterValues.
     * Every item must have non-null params.
     */
    private static boolean hasFilterParam(List<FilterItem> list, String param) {
        for (FilterItem item : list) {
            if (item.params.equals(param)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Run directly by runInstallFilter on the caller's thread, not on a new thread.
     */
    final class InstallFilterTask implements Runnable {
        private FilterItem item;
        private HashMap<String, Object> values;

        public InstallFilterTask(FilterItem item, HashMap<String, Object> values) {
            this.item = item;
            this.values = values;
        }

        @Override
        public final void run() {
            // May be null: the ratio is then 0 and there is no package list to cache.
            String pkgStr = item.value;
            Context context = AdPlugin.getInstance().getApplicationContext();
            float val = calculateMatchRatio(context, pkgStr);
            // Stores the installed ratio for this filter
            values.put(item.params, val);
            // Caches the computed ratio
            if (pkgStr != null) {
                AdDataStore.getInstance(context).saveInstallState(pkgStr, pkgStr.hashCode(), Float.toString(val));
            }
        }
    }

    /**
     * Uses the cached server configuration when it is recent enough, otherwise requests it from the server.
     */
    void loadConfig() {
        AdDataStore.Maths serverConfig = AdDataStore.getInstance(context).getServerConfig();
        boolean isServerDataStoreCacheAvailable = false;
        if (serverConfig != null) {
            long now = System.currentTimeMillis();
            long updateTime = serverConfig.updateTime;
            long updateInterval = now - updateTime;
            // Same one-day freshness rule as in loadFilterItems.
            isServerDataStoreCacheAvailable = updateInterval <= AdConstants.oneDayMillis;
        }
        if (isServerDataStoreCacheAvailable) {
            // With no values yet, they are computed from the cached configuration. Otherwise only
            // keys that are no longer configured are pruned, and existing values are not
            // recomputed.
            if (filterValues.size() <= 0) {
                // No values yet: compute them from the cached configuration
                postMessage(loadFilterItems(), MSG_APPLY_LIST);
            } else {
                // Values exist: drop the ones that are no longer configured
                postMessage(loadFilterItems(), MSG_PRUNE_FILTERS);
            }
        }
        // Request the configuration from the server
        else {
            HashMap<String, Object> params = new HashMap<>();
            // elapsedRealtime is milliseconds since boot, not wall-clock time.
            params.put("timestamp", SystemClock.elapsedRealtime());
            String url = LibConfig.baseUrl + "adsconfig/configitems";
            Type type = new ServerFilterListType(this).getType();
            ServerConfigCallback callback = new ServerConfigCallback(this);
            // ServerConfigCallback posts the result back to the handler, so the filter values are
            // filled on filter_thread.
            NetworkClient.request("GET", url, params, 0, type,
                    AdPlugin.getInstance().generateUserAgent(), callback);
        }
    }

    private void refreshFromCache(int timestamp) {
        postMessage(null, MSG_REFRESH);
    }

    /**
     * The what argument becomes msg.what, the message code.
     */
    void postMessage(Object obj, int what) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * When a new application is installed or an existing application is uninstalled, the calculation is recalculated.
     *
     * @param packageName name of the changed package
     */
    public final void onPackageChanged(String packageName) {
        // Handled on filter_thread, like every other change to the filter values.
        postMessage(packageName, MSG_INSTALL_CHECK);
    }

    /**
     * Runs the check on the calling filter_thread, so it never overlaps a refresh or prune of the
     * filter values.
     */
    void startPackageCheck(String pkgName) {
        new InstallCheckThread(pkgName).run();
    }

    private void runInstallFilter(FilterItem item, HashMap<String, Object> values) {
        new InstallFilterTask(item, values).run();
    }

    /**
     * Recalculates the install filters affected by a package change.
     */
    final class InstallCheckThread extends Thread {
        private String packageName;

        public InstallCheckThread(String pkg) {
            super("CalculateAllInstall");
            packageName = pkg;
        }

        @Override
        public final void run() {
            // No Runnable was given to this Thread, so super.run() does nothing.
            super.run();
            if (AdConstants.debugEnabled) {
                android.util.Log.d(TAG, "package change,so start correct the install filter");
            }
            Context ctx = AdPlugin.getInstance().getApplicationContext();
            AdDataStore store = AdDataStore.getInstance(ctx);
            // Each stored record is mapped back to the currently configured item that holds the
            // same package list.
            ArrayList<AdDataStore.InstallRecord> invalidStateResults = store.getInstallRecords(packageName);
            if (invalidStateResults != null && invalidStateResults.size() > 0) {
                for (AdDataStore.InstallRecord state : invalidStateResults) {
                    FilterItem item = findItemByValue(state.value);
                    if (item != null) {
                        runInstallFilter(item, filterValues);
                    }
                }
            }
        }
    }

    /**
     * Reloads the configuration on every call. It compares by hashCode only, so the first item
     * whose value has the same hash wins. Null or empty values are skipped, and val must be
     * non-null.
     */
    private FilterItem findItemByValue(String val) {
        ArrayList<FilterItem> filterItemGroup = loadFilterItems();
        for (FilterItem item : filterItemGroup) {
            String iVal = item.value;
            if (iVal != null && !iVal.equals("")) {
                if (iVal.hashCode() == val.hashCode()) {
                    return item;
                }
            }
        }
        return null;
    }

}
