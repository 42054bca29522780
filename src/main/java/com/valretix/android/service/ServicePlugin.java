/*
 * Client-side facade that turns analytics, download, payment, game-log, feature-config and push
 * requests into Intents for ValretixService. Each request method packs an "action" string and its
 * arguments into a Bundle and passes it to startService, which builds the Intent with
 * generateServiceIntent. That method looks for a running ValretixService in any package, reads its
 * version from the service label, and targets either that running copy or this app's own copy,
 * stopping the running one when its version is older. The plugin is a singleton; onInitialize
 * loads its string resources and starts the service once with no action.
 */
package com.valretix.android.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.valretix.android.ad.AdDataStore;
import com.valretix.lib.internal.ResourceManager;
import com.valretix.lib.plugin.BasePlugin;
import com.valretix.lib.util.DisplayUtils;

import java.util.List;

import org.json.JSONArray;

public class ServicePlugin extends BasePlugin {
    private static final String TAG = "ServicePlugin";
	private static ServicePlugin instance;
	
	/**
	 * These action strings must equal the ones compared in ValretixService.onStartCommand; an
	 * unmatched action is ignored by the service.
	 */
	private static String actionAnalysis = "action_analysis";
	private static String actionAnalysisExternal = "action_analysis_external";
	private static String actionAnalysisList = "action_analysis_list";
	private static String actionDownload = "action_download";
	private static String actionRecordPayment = "record_payment";
	private static String actionUpdateGameLog = "updateGameLog";
	private static String actionUpdateFunConfig = "update_fun_config";
	private static String actionPush = "push";
	
	/**
	 * Filled by ValretixService.init from the "appkey" value saved in ad_preferences; null until
	 * then.
	 */
	private String appKey;

	private ResourceManager resourceLoader;
	
	private ServicePlugin() {
		
	}
	
	public static synchronized ServicePlugin getInstance() {
		if(instance == null) {
			instance = new ServicePlugin();
		}
		
		return instance;
	}
	
	
	@Override
	protected void onInitialize(Context context) {
	    initResource(context);
		startService(null);
	}
	
	/**
	 * Reuses an existing ResourceManager but reloads and re-inits its resources on every call.
	 * getDrawable and getString need this to have run first, since resourceLoader starts out null.
	 */
	public void initResource(Context context) {
	    if(resourceLoader == null) {
	        resourceLoader = new ResourceManager(context);
	    }
	    
	    resourceLoader.load("valretix/service", 
				            "string-zh_CN", 
				            new String[]{
									"values.xml"
				            });
        resourceLoader.init();
	}
	
	public Drawable getDrawable(String name) {
		return resourceLoader.loadDrawable(name);
	}
	
	public String getString(String name) {
		return resourceLoader.loadString(name);
	}
	
	public void adAnalysis(int type, String extras) {
		Bundle bundle = new Bundle();
		bundle.putString("action", actionAnalysis);
		bundle.putInt("type", type);
		bundle.putString("extras", extras);
		startService(bundle);
	}
	
	public void adAnalysis(int type, String pkg, String version) {
		// External events are sent only for type 10 and above; smaller types are dropped without
		// notice.
		if(type >= 10) {
			Bundle bundle = new Bundle();
			bundle.putString("action", actionAnalysisExternal);
			bundle.putInt("type", type);
			bundle.putString("targetPkg", pkg);
            bundle.putString("product_v", version);
			startService(bundle);
        }
	}
	
	public void adAnalysis(int type, JSONArray array) {
		Bundle bundle = new Bundle();
		bundle.putString("action", actionAnalysisList);
		bundle.putInt("type", type);
		// The array travels as JSON text and is parsed back in the service, so a null array fails
		// here rather than in the service.
		bundle.putString("array", array.toString());
		startService(bundle);
	}

	public void startService(Bundle extras) {
		Intent service = generateServiceIntent(getApplicationContext(), extras);
		if(service != null)
			getApplicationContext().startService(service);
		else
			Log.e(TAG, "service start failed");
		
	}
	
	/**
	 * Chooses the target package from the running-service list. realVersion stays -1 when no
	 * running ValretixService is found, becomes -2 when its label does not parse as a number, and
	 * otherwise holds the parsed version.
	 */
	public static Intent generateServiceIntent(Context context ,Bundle extras) {
		String realServiceName = ValretixService.class.getName();
		int realVersion = -1;
		PackageManager pm = context.getPackageManager();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);


		// At most 1000 running services are examined.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(1000);
		ActivityManager.RunningServiceInfo currentService =null;
		
		if(services != null && services.size() > 0) {
			
			try {
				String serviceName = null;
				int version = -1;
				boolean detected = false;
				for (ActivityManager.RunningServiceInfo s : services) {
					// Matches by class name only, so copies of the service bundled in other apps
					// are found too; that package's manifest entry is then fetched to read the
					// service label.
					if(s.service.getClassName().equals(realServiceName)) {
						PackageInfo pi = pm.getPackageInfo(s.service.getPackageName(), PackageManager.GET_SERVICES);
						ServiceInfo[] sis = pi.services;
						for(ServiceInfo si : sis) {
							if(si.name.equals(realServiceName)) {
								serviceName = si.loadLabel(pm).toString();
								try {
                                    // A label of "version:9" becomes "9" and parses to 9; a label
                                    // such as "v9" fails to parse and gives -2.
                                    version = Integer.parseInt(serviceName.replace("version:", ""));
                                } catch (Exception e) {
                                    version = -2;
                                }
								
								detected = true;
								break;
							}
						}
					}
					
					// The first running instance whose manifest entry matches ends the search. A
					// NameNotFoundException aborts the whole loop before realVersion is set,
					// leaving it at -1.
					if(detected) {
						currentService = s;
						realVersion = version;
						break;
					}
				}
				
			} catch (PackageManager.NameNotFoundException e) {
				if(ServiceConfig.debugEnabled)
					e.printStackTrace();
			}
		}
		
		Intent service = new Intent();
		// No running instance was found, so this app's own copy is started.
		if(realVersion == -1) { // 未检测到运行中的Service
			service.setComponent(new ComponentName(context.getPackageName(),
					realServiceName));
		} else if(realVersion == -2){
		    service.setComponent(new ComponentName(currentService.service.getPackageName(),
                    realServiceName));
		} else { 
			// With VERSION 9, a running copy labelled version:7 is stopped and this app's copy is
			// started; one labelled version:9 or version:12 is reused in its own package.
			if(realVersion < ValretixService.VERSION || realVersion == -2) { // 需要同一台设备上有最新的Service实例
				// 先停掉旧版本的Service，再启动本应用的Service
				Intent i = new Intent();
				i.setComponent(currentService.service);
				context.stopService(i); 
				service.setComponent(new ComponentName(context.getPackageName(), realServiceName));
			} else {
			    service.setComponent(new ComponentName(currentService.service.getPackageName(),
                        realServiceName));
			}
		}
		
		// The caller's package is always attached first, and extras are merged after it, so a
		// package_name key in extras replaces it, as updateGameLog's Bundle does.
		service.putExtra("package_name", context.getPackageName());
		
		if (extras != null) {
			service.putExtras(extras);
		}
		
		return service;
	}
	
	/**
	 * Convenience overload that sends statisticsType 0.
	 */
	public void download(String packageName, String url, String name, int code, String md5, String extras) {
	    download(packageName, url, name, code, md5, 0 ,extras);
	}

	public void download(String packageName, String url, String name, int code, String md5, int statisticsType, String extras) {
	    Context context = getApplicationContext();
	    // An already installed package is launched instead of downloaded, and no service request
	    // is sent.
	    if(DisplayUtils.isAppInstalled(context, packageName)) {
            DisplayUtils.launchApp(packageName, context);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("action", actionDownload);
            bundle.putString("download_package", packageName);
            bundle.putString("download_name", name);
            bundle.putString("download_url", url);
            bundle.putInt("download_type", code);
            bundle.putString("download_md5", md5);
            bundle.putString("download_extras", extras);
            bundle.putInt("download_statistics_type", statisticsType);
            startService(bundle);
        }
	}
	
	/**
	 * 记录支付信息
	 * @param packageName 扣费包名
	 * @param amount 金额
	 */
	public void recordPayment(String packageName, String amount) {
		Bundle bundle = new Bundle();
		bundle.putString("action", actionRecordPayment);
		bundle.putString("payment_money", amount);
		bundle.putString("payment_pkg", packageName);
		startService(bundle);
	}
	
	public void startService() {
		startService(null);
	}
	
	/**
	 * 更新游戏日志信息
	 */
	public void updateGameLog(String pkg, String gameName, String appKey, String channelId) {
		Bundle bundle = new Bundle();
		bundle.putString("action", actionUpdateGameLog);
		bundle.putString("package_name", pkg);
		bundle.putString("game_name", gameName);
		bundle.putString("appkey", appKey);
		bundle.putString("channel_id", channelId);
		startService(bundle);
	}
	/**
	 * 更新功能配置信息（JSON格式）
     * allow_voice, allow_pause, allow_quit
	 * @param funconfig
	 */
	public void updateFunconfig(String funconfig) {
		Bundle bundle = new Bundle();
		bundle.putString("action", actionUpdateFunConfig);
		bundle.putString("fun_config", funconfig);
		startService(bundle);
	}
	
	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	
	public void push(int subtype, String bid, String gpkg, String channel, String consumerKey) {
		Bundle bundle = new Bundle();
		bundle.putString("action", actionPush);
		bundle.putInt("subtype", subtype);
		bundle.putString("bid", bid);
		bundle.putString("consumerkey", consumerKey);
		bundle.putString("channel", channel);
		bundle.putString("gpkg", gpkg);
		
		startService(bundle);
	}
	
	/**
	 * 版本号
	 */
	@Override
	public String getVersion() {
		return "1.4.0";
	}

	/**
	 * 获取保存的channel_id
	 */
	public String getChannelId (){
		Context context = getApplicationContext();
		// Reads the channel id from the "valretix_sp" preferences; returns null when none was
		// saved.
		SharedPreferences sp = context.getSharedPreferences("valretix_sp",
				Context.MODE_PRIVATE);
		return sp.getString("channel_id", null);
	}
	
	/**
	 * 获取下载任务当前的状态
	 * 如果已下载，返回状态为下载完成 "4"
	 * 
	 * @param md5 String
	 * @param url String
	 */
	public String getDownloadState(String md5, String url){
		// Returns "4" when the URL is already downloaded, otherwise the stored record's status for
		// this md5 (with -1 reported as "3"), and "1" when no record exists.
		String download_state = "1";

		/*检查是否已下载成功*/
		boolean hasDownloaded = AdDataStore.Maths.isDownloaded(url);
		if(hasDownloaded){
			download_state = "4";
		}
		else
		{
			Context context = getApplicationContext();
    		// The record store is initialized with the application context before the md5 lookup
    		// reads from it.
    		DownloadRecords.init(context);
			DownloadRecords.DownloadRecord record = DownloadRecords.getByMd5(md5);
			if(record != null)
			{
				if(record.status == -1)
				{
					record.status = 3;
				}
				download_state = record.status + "";
			}
		}
		
		return download_state;
		
	}
}
