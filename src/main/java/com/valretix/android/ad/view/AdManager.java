package com.valretix.android.ad.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.valretix.android.ad.AdPlugin;
import com.valretix.lib.plugin.ServiceInvoker;
import com.valretix.lib.plugin.ServiceManager;

import java.util.ArrayList;

/**
 * Description: 线上统一插件调用入口
 */
public final class AdManager {

    /**
     * Several constants share values; TYPE_NONE and TYPE_REWARD are both 0, for example. They
     * cannot tell types apart by value.
     */
    private static int
            TYPE_NONE = 0,
            TYPE_SPLASH = 1,
            TYPE_INTERSTITIAL = 2,
            TYPE_REWARD = 0,
            TYPE_NATIVE = 1,
            TYPE_FULLSCREEN = 2,
            TYPE_EXIT_AD = 3,
            TYPE_LIST = 4,
            TYPE_BANNER = 10;
    private static String BANNER_NAME = "BANNER", LIST_NAME = "LIST";
    // 单例
    private static BannerContainer bannerContainer;
    /**
     * Every view from showListItem is held here for the destroy calls, which let go of the views
     * they reach.
     */
    private static ArrayList<PreemptiveAdView> listItems = new ArrayList<>();

    /*创建一个非单例的AdView对象，刷新频率默认是20000毫秒*/
    public static View createBannerView(Activity activity, String placementId, FrameCallback listener) {
        // This passes 10 as the ad type and no interval, so BaseBannerView's default of 20000 ms
        // applies.
        return new BannerAdView(activity, TYPE_BANNER, placementId, listener);
    }

    /**
     * 通过设置刷新广告图片的频率创建  参数应设置为>=15000毫秒，否则使用20000毫秒
     * @param activity Activity对象
     * @param placementId 广告位Id
     * @param timeInMillis 时间毫秒单位为long
     * @param listener 回调接口
     * @return View
     */
    public static View createBannerViewWithInterval(Activity activity, String placementId, long timeInMillis,
                                                    FrameCallback listener) {
        // Intervals under 15000 ms are replaced with 20000 ms by
        // BaseBannerView.applyCarouselInterval.
        return new BannerAdView(activity, TYPE_BANNER, placementId, timeInMillis, listener);
    }

    /**
     * 使用单例广告view 直接展示在当前页面，必须在界面资源回收时调用dismissBanner方法进行资源回收
     * @param activity Activity对象
     * @param placementId 广告位Id
     * @param listener 回调接口
     */
    public static void loadBanner(Activity activity, String placementId, FrameCallback listener) {
        // The container is built from the first activity and placement. Later calls reuse it and
        // only replace the listener, until dismissBanner lets it go.
        bannerContainer = bannerContainer == null ? new BannerContainer(activity, placementId)
                : bannerContainer;
        bannerContainer.setListener(listener);
        bannerContainer.showWhenReady();
    }

    //get bannerContainer static object
    private static BannerContainer getBannerContainer() {
        return bannerContainer;
    }

    /**
     * 显示list对象
     * @param activity Activity对象
     * @param adType  加载App详细页面类型
     * @param placementId 广告位id
     * @param autoShow  true: will pre-load material and show ;
     *                  false: will pre-load material not show
     * @param listener 回调接口,物料准备方面回调
     */
    public static void showListItem(Activity activity, int adType, String placementId, boolean autoShow,
                                    FrameCallback listener) {
        PreemptiveAdView preemptiveAdView = new PreemptiveAdView(activity, adType, placementId, autoShow);
        preemptiveAdView.setListener(listener);
        preemptiveAdView.showWhenReady();
        // The view is tracked even if it never becomes ready.
        listItems.add(preemptiveAdView);
    }

    /**
     * show an advertisement when away the previous posture
     * @param activity Activity对象
     * @param adType 未使用
     * @param leftText  左边按钮文字
     * @param rightText  右边按钮文字
     * @param sourceId 广告位id
     * @param listener 回调接口，物料准备方面回调
     */
    public static void showPopupAd(Activity activity, String leftText, String rightText, int adType,
                                   String  sourceId, FrameCallback listener) {
        // The adType argument is ignored. The dialog always gets TYPE_FULLSCREEN (2).
        ExitAdDialog dialog = new ExitAdDialog(activity, leftText, rightText, TYPE_FULLSCREEN, sourceId);
        dialog.setListener(listener);
        dialog.show();
    }

    /**
     * unRegister all advertisement objects which was registered
     */
    public static void destroyAllLists() {
        for (PreemptiveAdView item : listItems) {
            item.setLoaded();
        }
        listItems.clear();
    }

    /**
     * Only the most recently added view is marked and taken from the list, so a repeated call
     * reaches the one before it.
     */
    public static void destroyLastList() {
        if (listItems.size() > 0) {
            listItems.remove(listItems.size() - 1).setLoaded();
        }
    }

    public static void pushToService(int type, String strategyId) {
        // The invoked method is matched by its parameter types, an int followed by four Strings,
        // so the argument order must match.
        ServiceInvoker invoker = ServiceManager.getInstance(null).getService("service");
        AdPlugin plugin = AdPlugin.getInstance();
        Context context = plugin.getApplicationContext();
        invoker.invoke("push", new Class[]{int.class, String.class, String.class, String.class, String.class},
                new Object[]{type, strategyId, context.getPackageName(), plugin.getChannel(), plugin.getConsumerKey()});
    }

    /**
     * 在调用展示Banner页面的activity销毁时调用
     */
    public static void dismissBanner() {
        // Does nothing if loadBanner was never called.
        BannerContainer container = getBannerContainer();
        if (container != null) {
            container.hide();
            bannerContainer = null;
        }
    }
}
