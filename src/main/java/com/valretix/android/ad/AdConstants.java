/*
 * Holds the fixed settings of the ad module: timeouts, file and preference names, carousel timing
 * limits, storage folders and a debug switch. Static fields are set in the order they are written,
 * so baseDir must stay above picturesDir, which builds on it.
 */
package com.valretix.android.ad;

import com.valretix.lib.config.LibConfig;

/**
 * 常量类
 *
 */
public final class AdConstants {
	
	/**
	 * 网络连接超时时间
	 */
	private static int connectTimeout = 20000;

    /**
     * 配置文件的名称
     */
    private static String configFileName = "config.txt";
    
    /**
     * sp文件的名称
     */
    private static String prefsName = "ad_preferences";
    
    /**
     * appkey关键字名称
     */
    private static String appKeyName = "appkey";
    
    /**
     * 读取流的超时时间
     */
    private static int readTimeout = 20000;
    
    /**
     * SDK版本
     */
    private static String sdkVersion = "1.5.0";
    
    /**
     * 最多文件数
     */
    private static int maxItems = 100;
    
    /**
     * 默认轮播的间隔
     */
    static long defaultCarouselInterval = 20000;
    
    /**
     * 最短轮播间隔
     */
    static int minCarouselInterval = 15000;
    
    /**
     * 一天的毫秒数
     */
    public static long oneDayMillis = 24 * 60 * 60 * 1000;
    
    /**
     * 协议版本
     */
    private static short protocolVersion = 2;
    
    /**
     * 基础目录
     */
    private static String baseDir = LibConfig.storageRoot + "valretix/";
    
    /**
     * 图片存储目录
     */
    public final static String picturesDir = baseDir + "pictures/";
    
    /**
     * 域名配置的URL
     */
    private static String domainConfigUrl = "http://dl.example/sdk/sdk-ad-domain.dat";
    
    /**
     * 广告过滤配置文件名
     */
    private static String filterConfigPath = "valretix/ad/ad_filter_config.txt";
    
    /**
     * 广告样式配置的文件名
     */
    private static String styleConfigPath = "valretix/ad/ad_style_config.txt";
    
    /**
     * 广告进入、退出动画配置的文件名
     */
    private static String animationConfigPath = "valretix/ad/ad_animation_config.txt";
    
    /**
     * 退出动作
     */
    private static String quitAction = "QUIT";
    
    /**
     * 开启debug
     */
    public static boolean debugEnabled = false;
    
    /**
     * SharedPreferences文件名
     */
    private static String sharedPrefsName = "valretix_sp";
    
    /**
     * debugEnabled is mutable and gates the debug logging in this package. oneDayMillis is
     * 86,400,000.
     */
    private static String brandName = "valretix";// 厂商名字    
    /**
     * picturesDir resolves to LibConfig.storageRoot followed by "valretix/pictures/".
     * defaultCarouselInterval is larger than minCarouselInterval, so an interval reset to the
     * default always passes the minimum check in AdConfigListener.
     */
    private static String vendorName = "mangguo";

}
