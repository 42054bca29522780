/*
 * Central entry point of the ad SDK, kept as one lazily created instance. The host first calls
 * onInitialize, which stores the application context, checks the service's manifest entry, and
 * loads config, resources and the debug flag. It then starts picture cleanup and schedules one
 * config update 20 seconds later. initialize(activity, key) records the current activity and
 * consumer key, and on its first call sends the game log and fetches app and block config from the
 * server. Show and preload calls are checked against BlockConfigManager and passed to AdManager or
 * ProviderManager, with PluginResultListener wrapped so frame events become result messages.
 * Analytics, download, payment and log calls are forwarded by method name to the "service"
 * ServiceInvoker.
 */
package com.valretix.android.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.android.ad.bean.AdServerConfig;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.bean.SourceProduct;
import com.valretix.android.ad.customized.AdRequestListener;
import com.valretix.android.ad.customized.NativeAdCollection;
import com.valretix.android.ad.customized.NativeAdFactory;
import com.valretix.android.ad.customized.NativeAdItem;
import com.valretix.android.ad.filter.FilterProviderManager;
import com.valretix.android.ad.provider.AdProvider;
import com.valretix.android.ad.provider.ProductCallback;
import com.valretix.android.ad.provider.ProductListCallback;
import com.valretix.android.ad.provider.ProviderManager;
import com.valretix.android.ad.report.AdClickReporter;
import com.valretix.android.ad.sort.SortClient;
import com.valretix.android.ad.style.AdStyleConfigProvider;
import com.valretix.android.ad.view.AdManager;
import com.valretix.android.ad.view.FrameCallback;
import com.valretix.lib.config.LibConfig;
import com.valretix.lib.internal.PluginConfig;
import com.valretix.lib.internal.ResourceManager;
import com.valretix.lib.plugin.BasePlugin;
import com.valretix.lib.plugin.PluginResult;
import com.valretix.lib.plugin.PluginResultListener;
import com.valretix.lib.plugin.ServiceInvoker;
import com.valretix.lib.plugin.ServiceManager;
import com.valretix.lib.util.UdidUtils;
import com.valretix.lib.util.DisplayUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Ad主入口，协调业务
 */
public class AdPlugin extends BasePlugin {

    private static final String pairSeparator = ";";
    private static final String keyValueSeparator = "=";
    private static final String emptyString = "";

    private static int typeCodeT = 1;
    /**
     * Ad type used by every overload that takes no type argument.
     */
    private static int defaultAdType = 2;
    private static int typeCodeV = 3;
    private static int typeCodeW = 4;
    private static int typeCodeX = 5;

    /**
     * Provider kind for single-product (preemptive) ads; the preload, cache and readiness lookups
     * below all pass this value to ProviderManager.
     */
    private static int preemptiveProviderType = 1;
    private static int subTypeL = 2;
    /**
     * Provider kind passed by preloadAdList, together with type -1 and a null block id.
     */
    private static int listProviderType = 3;
    private static int subTypeN = 4;
    private static int subTypeO = 5;
    private static int subTypeP = 6;
    private static int subTypeQ = 7;
    private static int subTypeR = 8;
    private static int subTypeS = 9;
    private static int subTypeT = 10;
    private static int subTypeU = 11;
    private static int subTypeV = 12;
    private static int subTypeW = 13;
    private static int subTypeX = 14;
    private static int subTypeY = 15;
    private static int subTypeZ = 16;

    /**
     * Event code sent through adAnalysis each time updateStartAppTimes runs.
     */
    private static int startAppEventCode = 17;
    private static int eventCodeB = 18;
    private static int eventCodeC = 19;
    private static int eventCodeD = 20;
    private static int eventCodeE = 21;
    private static int eventCodeF = 22;
    private static int eventCodeG = 23;
    private static int eventCodeH = 24;
    private static int eventCodeI = 25;
    private static int eventCodeJ = 26;

    /**
     * Created on first use by getInstance, under the class lock.
     */
    private static AdPlugin instance;

    /**
     * Set by the first getConsumerKey call, so the key is written to preferences at most once per
     * process; if the key is still null then, nothing is written and later keys are not persisted.
     */
    private boolean consumerKeySaved;
    /**
     * Memoized by getChannel; stays null, and is looked up again on the next call, when neither
     * preferences nor plugin config holds a channel.
     */
    private String cachedChannel;
    /**
     * Guards the game-log upload and server config sync so they run only on the first initialize
     * call; the start-app event is sent on every call.
     */
    private boolean initialized;
    private static int unsetCount;
    private static int initialCount = 1;
    
    private String consumerKey;
    /**
     * Built once by generateUserAgent and reused afterwards.
     */
    private String userAgent;
    
    private ResourceManager resourceManager;
    private PluginConfig pluginConfig;

    /**
     * 当前最有活性的activity
     */
    private WeakReference<Activity> currentActivityRef;
    
    /**
     * Set in onInitialize; every method that reaches SharedPreferences, the service or the package
     * name depends on it.
     */
    Context appContext;
    /**
     * -1 means no timeout was set, and getTimeout then substitutes 20000 ms.
     */
    private long timeoutMillis = -1;// 网络超时 

    /**
     * Private so the only instance comes from getInstance.
     */
    private AdPlugin() {

    }

    public static synchronized AdPlugin getInstance() {
        if (instance == null) {
            instance = new AdPlugin();
        } 
        return instance;
    }

    /**
     * Requires onInitialize to have run, because getConsumerKey and updateStartAppTimes read
     * appContext.
     */
    public void initialize(Activity activity, String key) {
        setCurrentActivity(activity);
        // new String(key) throws NullPointerException when key is null, before any state beyond
        // the current activity is changed.
        consumerKey = new String(key);
        // Called here for its side effect of persisting the key to "ad_preferences" on the first
        // call.
        getConsumerKey();

        // Runs on every initialize call, so the start-app event is reported once per call, not
        // once per process.
        updateStartAppTimes(activity);
        if (!initialized) {
            updateGameLog();
            synConfig();
        }

        initialized = true;
    }

    @Override
    public Context getApplicationContext() {
        // Null until onInitialize has stored the context.
        return appContext;
    }

    public void setCurrentActivity(Activity activity) {
        // The previous reference is cleared before being replaced.
        if (currentActivityRef != null) {
            currentActivityRef.clear();
        }
        // Held weakly so a destroyed activity can still be garbage collected.
        currentActivityRef = new WeakReference<Activity>(activity);
    }

    public Activity getCurrentActivity() {
        // Returns null before any activity is set or after the activity has been collected.
        return currentActivityRef != null ? currentActivityRef.get() : null;
    }

    @Override
    public void onInitialize(Context ctx) {
        // Order matters here: the context is stored first because the later steps read it, and
        // plugin config is loaded before anything reads config values. The debug flag is only set
        // in initDomainAndDebug, so logging inside validateManifest uses whatever
        // AdConstants.debugEnabled already held.
        this.appContext = ctx;
        validateManifest(ctx);
        initPluginConfig(ctx);
        initResource(ctx);
        initExtenalRootPath();
        AdDataStore.getInstance(ctx);
        initDomainAndDebug(ctx);
        // Starts a background cleanup thread right away; -1 is simply the maxFiles value passed to
        // PictureCleanTask.
        clearUpAdPicture(-1);

        AdUtils.getInstance(ctx).start();

        // A daemon Timer, so it does not keep the process alive; the task fires once, 20 seconds
        // after initialization.
        new Timer(true).schedule(new ConfigUpdateTask(this), 20000L);
    }

    private void validateManifest(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        String pkgName = ctx.getPackageName();

        PackageInfo info = null;
        try {
            // Activities, services and permissions are requested, but only the service list is
            // examined below.
            info = pm.getPackageInfo(pkgName,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            // Failure to read the app's own package info is turned into an unchecked exception
            // that aborts initialization.
            throw new RuntimeException("please check the document of valretix sdk!");
        }
        // the service version is read from its VERSION field; 0 skips the manifest check
        int version = 0;
        String svcFullName = "com.valretix.android.service.ValretixService";
        try {
            // The service class is loaded by name and its static VERSION field read; any failure
            // (class absent, field absent, not an Integer) leaves version at 0, and the check
            // below is skipped.
            Class<?> clazz = Class.forName(svcFullName);
            version = (Integer) clazz.getDeclaredField("VERSION").get(null);

            if (AdConstants.debugEnabled) {
                Log.d("", "registVersion:" + version); 
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (version != 0) {
            ServiceInfo[] servies = info.services;
            // A versioned service with no services declared in the manifest is a hard failure.
            if (servies == null || servies.length <= 0) {
                throw new RuntimeException(new StringBuilder(String.format(
                        "Is the ValretixService registered in the AndroidManifest.xml with the attribute 'android:label'='version:%s'?",
                        version)).append(",you don't regist the service component!").toString());
            }

            // Only the entry whose class name matches exactly is checked; if none matches, no
            // error is raised.
            for (ServiceInfo sinfo : servies) {
                if (sinfo.name.equals(svcFullName)) {
                    // validate label, exported and process attrs
                    String label = sinfo.loadLabel(pm).toString();
                    // The label must be exactly "version:" followed by the number. With VERSION 3,
                    // the label "version:2" throws because it contains "version", while the label
                    // "main" only logs a warning.
                    if (!label.equals("version:" + version)) {
                        if (label.contains("version")) {
                            throw new RuntimeException(new StringBuilder(String.format(
                                    "Is the ValretixService registered in the AndroidManifest.xml with the attribute 'android:label'='version:%s'?",
                                    version)).append(",now you had regist the service version with 'label "+label+"'").toString());
                        } else {
                            Log.w("",
                                    "");
                        }
                    }

                    // The service has to be exported, otherwise initialization throws.
                    if (!sinfo.exported) {
                        throw new RuntimeException(
                                "Is the ValretixService registered in the AndroidManifest.xml with the attribute 'android:exported = true' ? ");
                    }

                    if (!sinfo.processName.contains("")) {
                        throw new RuntimeException(
                                "ValretixService should be registed in another process like 'android:process=':mobgiservice'");
                    }
                }
            }
        }

    }

    private void initResource(Context ctx) {
        // The manager is created once and reused if onInitialize runs again.
        if (resourceManager == null) {
            resourceManager = new ResourceManager(ctx);
        }

        resourceManager.load("", new String[] {  });
        resourceManager.load("", new String[] {  });
        resourceManager.load("", new String[] {  });
        resourceManager.load("", new String[] {  });
        resourceManager.load("", new String[] {  });

        resourceManager.load("", "", new String[] {});
        resourceManager.load("", "", new String[] {  });

        // init is called after all load registrations have been made.
        resourceManager.init();
    }

    public Drawable getDrawable(String name) {
        // Throws NullPointerException if called before onInitialize has created the resource
        // manager.
        return resourceManager.loadDrawable(name);
    }

    public String getString(String name) {
        return resourceManager.loadString(name);
    }
    
    private void initExtenalRootPath() {
        File rootDir = new File(AdConstants.picturesDir);
        if (!rootDir.exists()) {
            // Creates any missing parent directories too; the result of mkdirs is not checked.
            rootDir.mkdirs();
        }
    }

    private void initPluginConfig(Context ctx) {
        PluginConfig config = PluginConfig.getInstance(ctx);
        // "config.txt" is loaded here so that getConfig can read keys from the same file.
        config.load("config.txt");

        pluginConfig = config;
    }

    public String getConfig(String key) {
        return pluginConfig.getString("config.txt", key);
    }
    
    public String getFilterConfig() {
        // The filter, style and animation getters return raw file contents from PluginConfig;
        // parsing is left to the caller.
        return pluginConfig.readFile("valretix/ad/ad_filter_config.txt");
    }
    
    public String getAdStyleConfig() {
        return pluginConfig.readFile("valretix/ad/ad_style_config.txt");
    }
    
    public String getAnimationConfig() {
        return pluginConfig.readFile("valretix/ad/ad_animation_config.txt");
    }

    private void initDomainAndDebug(Context cxt) {
        // LibConfig must be initialized before its debug flag is copied below and before synConfig
        // builds URLs from LibConfig.baseUrl.
        LibConfig.init(cxt);
        
        AdUpdateManager.getInstance(cxt).checkUpdate();
        AdConstants.debugEnabled = LibConfig.debugEnabled;
        if (AdConstants.debugEnabled) {
            Log.e("", "valretix init complete!");
        }
    }

    // 清除广告图片缓存
    public void clearUpAdPicture(final int maxFiles) {
        // Cleanup runs on its own named thread, so the caller never waits for file deletion.
        new Thread(new PictureCleanTask(this, maxFiles), "clean pictures thread").start();
    }

    public void showQuiltAdView(final Activity activity, String bid, String lb, String rb,
            PluginResultListener listener) {
        // A null or empty block id becomes "QUIT"; preloadQuitAd applies the same substitution, so
        // the shown ad and the next preload use the same block. For example, bid "" shows and
        // preloads block "QUIT".
        AdManager.showPopupAd(activity, lb, rb, defaultAdType, bid == null || "".equals(bid) ? "QUIT" : bid, new PluginResultAdapter(listener));
        // Preloads the next quit ad with caching off and no callback, right after the show
        // request.
        preloadQuitAd(activity, bid);
    }

    public void activatePromotionAd(Activity activity, int type, String bid, PluginResultListener listener) {
        // The adapter implements FrameCallback, so this call goes to the FrameCallback overload
        // rather than back to this method.
        activatePromotionAd(activity, type, bid, new PluginResultAdapter(listener));
    }
    
    
    public void showCachedPromotionAd(Activity activity, int type, String bid,
            PluginResultListener listener) {
        // Show an ad by rate
        if (BlockConfigManager.getInstance().isBlockAllowed(bid)) {
            // Passes true where activatePromotionAd passes false for the same AdManager call.
            AdManager.showListItem(activity, type, bid, true, new PluginResultAdapter(listener));

            // Refresh the pool
            refreshPromotionAd(activity, type, bid, null);
        } else {// rate failed
            if (AdConstants.debugEnabled) {
                Log.d("", bid + " rate failed!");
            }
            // On denial the listener gets an OK result with the message "onAdFailed", the same
            // message PluginResultAdapter sends for onDismiss.
            PluginResult resp = new PluginResult(PluginResult.ResultCode.OK, "onAdFailed");
            if (listener != null) {
                listener.onHandlePluginResult(resp);
            }
        }
    }
    
    public void showCachedPromotionAd(Activity activity, String bid, PluginResultListener listener) {
        showCachedPromotionAd(activity, defaultAdType, bid, listener);
    }
    
    public void activatePromotionAdAsyn(Activity activity, int type, String bid, PluginResultListener listener) {
        // Each call starts a new thread named "promotion_ad".
        new Thread(new PromotionActivationTask(this, activity, type, bid, listener), "promotion_ad").start();
    }
    
    public void activatePromotionAd(Activity activity, String bid, PluginResultListener listener) {
        activatePromotionAd(activity, defaultAdType, bid, new PluginResultAdapter(listener));
    }

    public void activatePromotionAd(final Activity activity, int type, String bid,
            final FrameCallback listener) {
        
        // The block gate decides whether anything is shown at all.
        if (BlockConfigManager.getInstance().isBlockAllowed(bid)) {
            AdManager.showListItem(activity, type, bid, false, listener);
        } else {
            if (listener != null) {
                // On denial only onDismiss is sent, which PluginResultAdapter turns into
                // "onAdFailed".
                listener.onDismiss();
            }
            
            if (AdConstants.debugEnabled) {
                Log.d("", bid + " rate failed!");
            }
        }
    }

    public void preloadPromotionAd(final Activity activity, String bid,
            PluginResultListener listener) {
        // Caching enabled; this overload uses ProductResultCallback while the typed overload below
        // uses ProductResultHandler.
        preloadPromotionAd(activity, defaultAdType, bid, true, new ProductResultCallback(this, listener));
    }

    public void preloadPromotionAd(final Activity activity, final int type, String bid,
            PluginResultListener listener) {
        preloadPromotionAd(activity, type, bid, true, new ProductResultHandler(this, listener));
    }

    private void preloadQuitAd(Activity activity, String bid) {
        preloadPromotionAd(activity, defaultAdType, bid == null || "".equals(bid) ? "QUIT" : bid,
                false, null);
    }
        
    public void preloadPromotionAd(Activity activity, int type, String bid, boolean enableCache,
            ProductCallback callback) {
        // A new preemptive provider is made per call, and its cache flag is set before
        // subscribing.
        AdProvider provider = ProviderManager.createProvider(preemptiveProviderType, type, bid);
        provider.setCacheEnabled(enableCache);
        // The callback is always wrapped, even when it is null, as preloadQuitAd passes it.
        provider.subscribe(new ProductCallbackAdapter(this, callback));
    }

    public void refreshPromotionAd(Activity activity, int type, String bid,
            PluginResultListener listener) {
        // A refresh is a preload with caching off, reported through ProductResultListener.
        preloadPromotionAd(activity, type, bid, false, new ProductResultListener(this, listener));
    }

    public void refreshPromotionAd(Activity activity, String bid, PluginResultListener listener) {
        refreshPromotionAd(activity, defaultAdType, bid, listener);
    }

    public void preloadAdList(Activity activity, PluginResultListener listener) {
        preloadAdList(activity, new ProductListResultCallback(this, listener));
    }

    public void preloadAdList(Activity activity, ProductListCallback callback) {
        // The list provider is not tied to an ad type or block, hence -1 and null.
        AdProvider provider = ProviderManager.createProvider(listProviderType, -1, null);

        provider.subscribe(new ProductListCallbackAdapter(this, callback));
    }

    public String getCachedProduct(int type, String bid) {
        Product p = ProviderManager.getCachedProduct(preemptiveProviderType, type, bid);
        // Returns the cached product as a JSON string, or null when nothing is cached for this
        // type and block.
        return p != null ? p.toJson().toString() : null;
    }

    public void onProductClick(String aid, String serial_num) {
        // read from the shared cache
        ProviderManager.CachedProduct cp = ProviderManager.findCachedProduct(aid, serial_num);
        // An unknown id or an entry without a product is ignored, so no click is reported.
        if (cp == null || cp.product == null) {
            if (AdConstants.debugEnabled) {
                Log.w("", "onProductClick ----- can't find aid:" + aid + " from cache");
            }
            return;
        }

        SourceProduct sp = SourceProduct.create(cp.product, cp.blockId, cp.providerType, cp.subtype);
        // The click report is sent before the analytics event.
        AdClickReporter.getInstance().report(sp, null);
        // ad click event
        adAnalysis(4, sp);
    }

    public Bitmap getIconBitmap(String path) {
        // Remote URLs are not fetched; only local file paths are decoded. A null path throws
        // NullPointerException here.
        if (path.startsWith("http")) {
            return null;
        }

        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    public String getIcon(String url) {
        return ImageUtils.cachePath(url);
    }

    public boolean isCachedProductReady(int type, String bid) {
        return ProviderManager.isAdReady(preemptiveProviderType, type, bid);
    }

    public void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        try {
            getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            // Failures such as no app handling the URL are printed and swallowed.
            e.printStackTrace();
        }
    }


    public void adAnalysis(int type, int adType, int subType, String bid, int aniType) {
        // A fresh Product is built carrying only the animation type as showType, so the report has
        // block, type and subtype but no ad details.
        Product p = new Product();
        p.showType = aniType;
        SourceProduct sp = SourceProduct.create(p, bid, adType, subType);
        adAnalysis(type, sp, null);
    }
    
    public void adAnalysis(int type, int adType, int subType, String bid, int aniType, HashMap<String, Object> extra) {
        Product p = new Product();
        p.showType = aniType;
        SourceProduct sp = SourceProduct.create(p, bid, adType, subType);
        adAnalysis(type, sp, extra);
    }
    
    public void adAnalysis(int type, SourceProduct product) {
        adAnalysis(type, product, null);
    }
    
    /**
     * Every SourceProduct-based analytics overload ends here; product and extra are flattened into
     * one JSON string.
     */
    public void adAnalysis(int type, SourceProduct product, HashMap<String, Object> extra) {
        final ServiceInvoker svc = ServiceManager.getInstance(appContext).getService("service");
        // The remote method is chosen by name and the (int, String) signature; the class array
        // must match the argument array.
        svc.invoke("adAnalysis", new Class[] { int.class, String.class }, 
                new Object[] { type, generateAnalysisExtraExpand(product, extra) });
    }
    
    public void adAnalysis(int type, String pkg, String apkVersion) {
        final ServiceInvoker svc = ServiceManager.getInstance(appContext).getService("service");
        // Same remote method name with an (int, String, String) signature for package-level
        // events.
        svc.invoke("adAnalysis", new Class[]{int.class, String.class, String.class}, new Object[]{type, pkg, apkVersion});
    }

    public void adAnalysisList(int type, List<Product> list) {
        adAnalysisList(type, null, list);
    }
    
    public void adAnalysisList(int type, String bid, List<Product> list) {
        // A null or empty list returns without starting a thread.
        if (list == null || list.size() <= 0) {
            return;
        }
        
        // Reporting runs on a background thread named "Ad_AnalysisList".
        new Thread(new AnalysisReportTask(this, list, bid, type), "Ad_AnalysisList").start();
    }

    /**
     * A null SourceProduct is allowed: its fields fall back to -1, 0 or null, and the request id
     * comes from DisplayUtils.getDefaultRequestId.
     */
    public String generateAnalysisExtraExpand(SourceProduct sp, HashMap<String, Object> expand) {
        HashMap<String, Object> extra = new HashMap<String, Object>();
        // ad_info_detail may be null independently of sp, so it is checked separately.
        extra.put("", sp != null && sp.ad_info_detail != null ? sp.ad_info_detail.ad_info_id : -1);
        extra.put("product_v", sp == null ? null : sp.product_version);
        extra.put("adtype", sp != null && sp.ad_info_detail != null ? sp.ad_info_detail.type : 0);
        extra.put("pid", sp == null ? -1 : sp.id);
        extra.put("request_type", sp == null ? -1 : sp.type);
        extra.put("request_subtype", sp != null ? sp.subType : -1);
        extra.put("block_id", sp != null ? sp.bid : null);
        extra.put("source", sp == null ? 0 : sp.source);
        extra.put("show_type", sp != null ? sp.showType : 0);

        extra.put("", getChannel());
        extra.put("sdk_version", getVersion());
        extra.put("consumerkey", getConsumerKey());
        extra.put("", appContext.getPackageName());
        extra.put("app_version", DisplayUtils.getAppVersion(getApplicationContext()));
        extra.put("traffic_sources", "");
        
        // Extra fields are nested as a JSON string under "expands", and only when the map is
        // non-empty.
        if (expand != null && expand.size() > 0) {
            extra.put("expands", new JSONObject(expand).toString());
        }
        
        extra.put("request_id", sp == null ? DisplayUtils.getDefaultRequestId(getApplicationContext()) : sp.request_id);

        // JSONObject drops entries whose value is null, so those keys are left out of the string.
        return new JSONObject(extra).toString();
    }
    
    public void download(String packageName, String downloadUrl, String downloadName, int downloadType, String md5,
            String extras) {
        // The six argument types must line up with the six values, including int for downloadType.
        ServiceManager.getInstance(appContext).getService("service").invoke(
                "download", 
                new Class[] {String.class, String.class, String.class, int.class, String.class, String.class},
                new Object[] { packageName, downloadUrl, downloadName, downloadType, md5, extras });
    }

    public View generateBannerView(Activity cxt, String bid, PluginResultListener listener) {
        return AdManager.createBannerView(cxt, bid, new PluginResultAdapter(listener));
    }
    
    public View generateBannerView(Activity cxt, String bid, long intervalMillis, PluginResultListener listener) {
        return AdManager.createBannerViewWithInterval(cxt, bid, intervalMillis, new PluginResultAdapter(listener));
    }

    public View generateBannerView(Activity ctx, int subType,
            PluginResultListener listener) {
        return null;
    }
    
    public View generateBannerView(Activity ctx, int subType, String bid, FrameCallback listener) {
        return null;
    }

    @Deprecated
    public View generateBannerView(Activity ctx, int width, int height,
            PluginResultListener listener) {

        return null;
    }
    
    public void testNativeAd(Activity activity, String blockId, int width, int height, int number, AdRequestListener listener,   
            NativeAdItem.NativeAdActionListener callback) {
        // Both listeners are passed to NativeAdFactory unchanged, unlike createNativeGroupAds,
        // which wraps them.
        NativeAdFactory.loadAds(blockId, width, height, number, listener, callback);
    }

    public void showListAdView(Activity activity, PluginResultListener listener) {
        // "list" is the block id used when the caller gives none, and analysisListAdImpression()
        // reports on the same id.
        AdManager.loadBanner(activity, "list", new PluginResultAdapter(listener));
    }

    public void showListAdView(Activity activity, String bid, PluginResultListener listener) {
        AdManager.loadBanner(activity, bid, new PluginResultAdapter(listener));
    }

    public void showListAdView(Activity activity, FrameCallback listener) {
        // Here the block id is null instead of "list", and the FrameCallback is passed through
        // unwrapped.
        AdManager.loadBanner(activity, null, listener);
    }
    
    public String getChannel() {
        // Lookup order: memoized value, then SharedPreferences, then the "channel_id" value from
        // plugin config.
        if (cachedChannel == null) {
            SharedPreferences sp = getApplicationContext().getSharedPreferences("",
                    Context.MODE_PRIVATE);
            String fromSp = sp.getString("channel_id", null);
            if (!TextUtils.isEmpty(fromSp)) {
                cachedChannel = fromSp;
            } else {
                String fromConfig = PluginConfig.getInstance(getApplicationContext()).getValue(
                        "channel_id");
                if (fromConfig != null) {
                    // A value found in config is written back to preferences with commit, which
                    // writes synchronously, so later starts read it from preferences.
                    sp.edit().putString("channel_id", fromConfig).commit();
                    cachedChannel = fromConfig;
                }
            }
        }
        // Null when neither source has a channel.
        return cachedChannel;
    }

    public String getConsumerKey() {
        if (consumerKey != null) {
            if (consumerKey.equals("")) {
                consumerKey = "";
            } else if (consumerKey.equals("")) {
                consumerKey = "";
            }
        }

        if (!consumerKeySaved) {
            // The key goes into the "ad_preferences" file under "appkey".
            SharedPreferences sp = getApplicationContext().getSharedPreferences(
                    "ad_preferences", Context.MODE_PRIVATE);
            if (consumerKey != null) {
                sp.edit().putString("appkey", consumerKey).commit();
            }

            consumerKeySaved = true;
        }

        return consumerKey;
    }

    private void synConfig() {
        // Two GET requests are sent to LibConfig.baseUrl, both with appkey and channel_id: app
        // config goes to AdConfigConverter, block info to a callback built around
        // BlockConfigManager.
        final AdConfigConverter converter = AdConfigConverter.getInstance(getApplicationContext());

        AdPlugin plugin = AdPlugin.getInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appkey", plugin.getConsumerKey());
        params.put("channel_id", plugin.getChannel());
        AdHttpClient.requestWithClass("GET", LibConfig.baseUrl + "adsconfig/configapp", params, 0,
                AdServerConfig.class, new AdConfigListener(converter, plugin));
        
        // Filter config is refreshed between the two requests, and the style config provider is
        // created with the app context.
        FilterProviderManager.getInstance(getApplicationContext()).refresh();

        AdStyleConfigProvider.getInstance(appContext);
        
        final BlockConfigManager bcm = BlockConfigManager.getInstance();
        HashMap<String, Object> blockParams = new HashMap<String, Object>();
        blockParams.put("appkey", plugin.getConsumerKey());
        blockParams.put("channel_id", plugin.getChannel());
        // Block info is requested as a plain String and handed to BlockConfigCallback, built
        // around the same BlockConfigManager that the show methods check through isBlockAllowed.
        AdHttpClient.requestWithClass("GET", LibConfig.baseUrl + "adsconfig/blockinfo", blockParams,
                0, String.class, new BlockConfigCallback(bcm));

    }
    
    public AdServerConfig getGolbalConfig() {
        // Returns whatever config the converter currently holds, which can predate the response
        // from synConfig.
        return AdConfigConverter.getInstance(getApplicationContext()).getConfig();
    }
    
    public void updateStartAppTimes(Context cxt) {
        // The data store is synced before the start event is reported.
        AdDataStore.getInstance(cxt).sync();

        // app start event
        adAnalysis(startAppEventCode, null);
    }

    public void trackPayment(float amount) {
        final ServiceInvoker svc = ServiceManager.getInstance(appContext).getService("service");
        // The amount is sent as text via Float.toString, so 6 becomes "6.0".
        svc.invoke("recordPayment",
                new Class[] { String.class, String.class }, new Object[] {
                        getApplicationContext().getPackageName(), Float.toString(amount) });
    }

    public float getAddupAmount() {
        return SortClient.getInstance().getAmount();
    }

    public void analysisAdImpression(String aid, String serial_num) {
        ProviderManager.CachedProduct cp = ProviderManager.findCachedProduct(aid, serial_num);
        // Unknown ids are ignored without logging, unlike onProductClick.
        if (cp == null || cp.product == null) {
            return;
        }

        Product p = cp.product;
        if (p != null) {
            SourceProduct sp = SourceProduct.create(p, cp.blockId, cp.providerType, cp.subtype);
            adAnalysis(2, sp);
        }
    }
    
    public void analysisListAdImpression() {
        // Reports all products cached under the "list" block; adAnalysisList ignores a null or
        // empty list.
        adAnalysisList(2, ProviderManager.getProductList("list"));
    }
    
    public void analysisListAdImpression(String bid) {
        adAnalysisList(2, ProviderManager.getProductList(bid));
    }
    
    public void setTimeout(long millis) {
        timeoutMillis = millis; 
    }
    
    public long getTimeout() {
        // For example, setTimeout(5000) makes this return 5000, while with no call it returns
        // 20000.
        return timeoutMillis == -1 ? 20000L : timeoutMillis;
    }
    
    public void cancelAllPreemptive() {
        AdManager.destroyAllLists();
    }
    
    public void cancelTopPreemptive() {
        AdManager.destroyLastList();
    }
    
    public void retrieveGameConfig(PluginResultListener listener) {
        // Game config is reset before the request, so readers see a cleared state until the
        // response reaches ServerResultCallback.
        GameConfig.reset();
        
        ServerResultCallback callback = new ServerResultCallback(this, listener);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appkey", AdPlugin.getInstance().getConsumerKey());
        params.put("channel_id", AdPlugin.getInstance().getChannel());

        // Same request parameters as synConfig, against the gameconfig endpoint.
        AdHttpClient.requestWithClass("GET", LibConfig.baseUrl + "adsconfig/gameconfig", params, 0,
                String.class, callback);
    }
    
    public void updateGameLog() {
        final ServiceInvoker svc = ServiceManager.getInstance(appContext).getService("service");

        // Package name, session key, consumer key and channel are sent as four strings, matching
        // the four-String signature.
        String sessionKey = DisplayUtils.getSessionKey(getApplicationContext());
        svc.invoke("updateGameLog", 
                new Class[] {String.class, String.class, String.class, String.class},
                new Object[] { getApplicationContext().getPackageName(), sessionKey, getConsumerKey(), getChannel() });
    }
    
    public void updateFunConfig(String data) {
        final ServiceInvoker svc = ServiceManager.getInstance(appContext).getService("service");

        svc.invoke("updateFunconfig", 
                new Class[] { String.class },
                new Object[] { data });
    }
    
    public void push(String bid) {
        // The one-argument form pushes with subtype 0.
        AdManager.pushToService(0, bid);
    }
    
    public void push(int subtype, String bid) {
        AdManager.pushToService(subtype, bid);
    }
    
    public String generateUserAgent() {
        // Built only once, so a channel or version that changes later is not reflected in it.
        if (userAgent == null) {
            // Semicolon-separated key=value pairs, such as "udid=…;imei=…;version=1.5.0", covering
            // device ids, SDK and game version, package and channel.
            StringBuilder sb = new StringBuilder();
            sb.append("").append("android");
            sb.append(";");
            sb.append("udid=").append(UdidUtils.getUdid(getApplicationContext()));
            sb.append(";");
            sb.append("imei=").append(DisplayUtils.getImei(getApplicationContext()));
            sb.append(";");
            sb.append("android_id=")
                    .append(Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            sb.append(";");
            sb.append("version=").append(getVersion());
            sb.append(";");
            sb.append("game_pkg=").append(getApplicationContext().getPackageName());
            sb.append(";");
            sb.append("").append(getChannel());
            sb.append(";");
            sb.append("game_version=").append(DisplayUtils.getAppVersion(getApplicationContext()));
            userAgent = sb.toString();
        }
        
        if (AdConstants.debugEnabled) {
            // In debug mode, the full string is logged on every call, not only when it is first
            // built.
            Log.d("", "" + userAgent);
        }
        
        return userAgent;
    }

    @Override
    public String getVersion() {
        // This version string is reported in analytics as sdk_version and in the user agent.
        return "1.5.0";
    }

    public void destory() {
        // Stops the helper started by onInitialize.
        AdUtils.getInstance(getApplicationContext()).stop();
    }
    
    public void createNativeGroupAds(Activity activity, String blockId, int width, int height, int number, PluginResultListener callback,
            PluginResultListener resultlistener) {
        // The result listener and the action listener are each wrapped in their own callback type.
        NativeAdFactory.loadAds(blockId, width, height, number, new NativeAdResultCallback(this, callback), new NativeAdActionCallback(this, resultlistener));
    }
    
    public void handleNativeClick(final String id) {
        // The native ad methods below look items up by id in NativeAdFactory's cache and only log
        // a warning when the id is not found.
        NativeAdItem ad = NativeAdFactory.findAdItem(id);
        if (ad != null) {
            ad.performClick();
        } else {
            Log.w("", "handleClick  id:" + id + " the cache is empty!");
        }
    }
    
    public View getTemplateNativeView(Activity activity, final String id) {
        NativeAdItem ad = NativeAdFactory.findAdItem(id);
        View view = null;
        if (ad != null) {
            // buildView makes the full template view; getTextTemplateNativeView uses
            // buildPreloadView instead.
            view = ad.buildView(activity);
        } else {
            Log.w("", "getTemplateNativeView id:" + id + " the cache is empty!");
        }
        
        return view;
    }
    
    public View getTextTemplateNativeView(Activity activity, String id) {
        NativeAdItem ad = NativeAdFactory.findAdItem(id);
        View view = null;
        if (ad != null) {
            view = ad.buildPreloadView(activity);
        } else {
            Log.w("", "getTemplateNativeView id:" + id + " the cache is empty!");
        }
        
        return view;
    }
    
    public void attachToView(ViewGroup root, final String id) {
        NativeAdItem ad = NativeAdFactory.findAdItem(id);
        if (ad != null) {
            ad.attachToView(root);
        } else {
            Log.w("", "attachToView  id:" + id + " the cache is empty!");
        }
    }
    
    public void detachView(String id) {
        NativeAdItem ad = NativeAdFactory.findAdItem(id);
        if (ad == null) {
            Log.w("", "detachView  id:" + id + " the cache is empty!");
        } else {
            ad.detachView();
        }
    }
    
    public View getTemplateGroupNativeView(Activity activity, String groupId) {
        NativeAdCollection gad = NativeAdFactory.findCollection(groupId);
        View view = null;
        if (gad == null) {
            Log.w("", "getTemplateGroupNativeView  id:" + groupId + " the cache is empty!");
        } else {
            view = gad.createView(activity);
        }
        
        return view;
    }
    
    public void setDownloadListener(String id, PluginResultListener listener) {
        NativeAdItem ad = NativeAdFactory.findAdItem(id);
        // A null listener also takes the warning branch, even though its message says the cache is
        // empty.
        if (ad != null && listener != null) {
            ad.addCallback(new AdStatusCallback(this, listener));
        } else {
            Log.w("", "setDownloadListener  id:" + id + " the cache is empty!");
        }
    }
    
    public String getDownloadState(String md5, String url) {
        final ServiceInvoker svc = ServiceManager.getInstance(appContext).getService("service");
        // The service result is cast straight to String.
        return (String) svc.invoke("getDownloadState", new Class[] { String.class, String.class }, new Object[] {  md5, url });
    }
    
    public HashMap<String, Object> retrieveFilterItems() {
        // Returns the filters collected by FilterProviderManager for the app context.
        return FilterProviderManager.getInstance(getApplicationContext()).collectFilters();
    }
    
    // Adapter classes
    final class PluginResultAdapter implements FrameCallback  {
        
        private AdPlugin adPlugin;
        private PluginResultListener handler;
        
        public PluginResultAdapter(PluginResultListener handler) {
            this.handler = handler;
        }

        @Override
        public final void onReady() {
            PluginResult resp = new PluginResult(PluginResult.ResultCode.OK, "");
            if (handler != null) {
                handler.onHandlePluginResult(resp);
            }
        }

        @Override
        public final void onShow() {
            PluginResult resp = new PluginResult(PluginResult.ResultCode.OK, "onAdPresent");
            if (handler != null) {
                handler.onHandlePluginResult(resp);
            }
        }

        @Override
        public final void onDismiss() {
            PluginResult resp = new PluginResult(PluginResult.ResultCode.OK, "onAdFailed");
            if (handler != null) {
                handler.onHandlePluginResult(resp);
            }
        }

        @Override
        public final void onHide() {
            PluginResult resp = new PluginResult(PluginResult.ResultCode.OK, "onAdDismiss");
            if (handler != null) {
                handler.onHandlePluginResult(resp);
            }
        }

        @Override
        public final void onError(String e) {
            // The error text is appended after a pipe, so an error "timeout" becomes
            // "onAdActionCallback|timeout".
            PluginResult resp = new PluginResult(PluginResult.ResultCode.OK, "onAdActionCallback|" + e);
            if (handler != null) {
                handler.onHandlePluginResult(resp);
            }
        }
        
    }

}
