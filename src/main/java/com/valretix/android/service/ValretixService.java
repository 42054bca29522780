/*
 * Background Android service that receives action Intents from ServicePlugin and hands them to
 * analytics, download, push and record-keeping helpers. onCreate installs a crash handler, runs
 * init, registers package-added and connectivity receivers, and starts the download and push
 * managers. onDestroy stops downloads, releases the records, unregisters the receivers and stops
 * analytics. onStartCommand reads the "action" extra, picks a branch by string equality and always
 * returns the default start mode. VERSION is what ServicePlugin.generateServiceIntent compares
 * with copies running in other packages.
 */
package com.valretix.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.valretix.android.ad.AdDataStore;
import com.valretix.android.ad.AdUtils;
import com.valretix.android.service.analysis.AdAnalysis;
import com.valretix.android.service.download.DownloadManager;
import com.valretix.android.service.push.PushManager;
import com.valretix.android.service.sync.SyncTask;
import com.valretix.lib.config.LibConfig;
import com.valretix.lib.plugin.ServiceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValretixService extends Service {
	private static final String TAG = "ValretixService";
	/**
	 * Compared with the number in a running copy's service label; raising it makes apps with this
	 * build stop older running copies and start their own.
	 */
	public static final int VERSION = 9;

    private BroadcastReceiver packageChangedReceiver, networkReceiver;
	
	@Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service only through startService Intents.
        return null;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "ValretixService onCreate-------");
		
		// 设置Crash监控
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		
		// init runs first, so DownloadRecords, LibConfig and the debug flag are set before the
		// receivers and managers start.
		init();
        activeReceivers();
		activeDownload(this);
		activePush(this);
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		// A null Intent, or one without an action, gets only the default handling.
		if(intent == null){
		    return super.onStartCommand(intent, flags, startId);
		}
		
		String action = intent.getStringExtra("action");
		if(action == null) {
            return super.onStartCommand(intent, flags, startId);
        }
		
		if(ServiceConfig.debugEnabled) {
		    Log.d(TAG, "action:" + action);
		}
		
		// Extra keys read in each branch must match the ones ServicePlugin puts into its Bundles.
		if(action.equals("updateGameLog")) { // 更新游戏名称和包名
			String pkg = intent.getStringExtra("package_name");
			String gameName = intent.getStringExtra("game_name");
			String appKey = intent.getStringExtra("appkey");
			String channelId = intent.getStringExtra("channel_id");

            DownloadRecords.updateGameLog(pkg, gameName, appKey, channelId);
		}
		 else if(action.equals("action_analysis")) { // 事件统计
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				int type = bundle.getInt("type");
				String extras = bundle.getString("extras");
				
				AdAnalysis.getInstance(null).reportEvent(type, extras);
			}
		} else if(action.equals("action_analysis_list")) { // 批量事件统计
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				int type = bundle.getInt("type");
				String strArray = bundle.getString("array");
				JSONArray array = null;
				try {
					// Malformed JSON text skips only this batch; the exception is printed when
					// debugging is on.
					array = new JSONArray(strArray);
					AdAnalysis.getInstance(null).reportBatch(type, array);
				} catch (JSONException e) {
					if(ServiceConfig.debugEnabled)
						e.printStackTrace();
				}
			}
		} else if(action.equals("action_analysis_external")) { // 外部事件统计
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
                int type = bundle.getInt("type");
                String pkg = bundle.getString("targetPkg");
                String version = bundle.getString("product_v");
				
				AdAnalysis.getInstance(null).reportDownloadEvent(type, pkg, version);
			}
		} else if(action.equals("action_download")) { // 下载
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				DownloadManager dm = DownloadManager.getInstance(this);
				
				// Download fields are read from the Intent directly; when the keys are absent,
				// download type defaults to 1 and statistics type to -1.
				int downloadType = intent.getIntExtra("download_type", 1);
				String name = intent.getStringExtra("download_name");
				String url = intent.getStringExtra("download_url");
				int statisticsType = intent.getIntExtra("download_statistics_type", -1);
				String pkg = intent.getStringExtra("download_package");
				String md5 = intent.getStringExtra("download_md5");
				String extras = intent.getStringExtra("download_extras");
				
				// A missing display name is derived from the download URL.
				if(name == null) {
					name = AdDataStore.Maths.getFileName(url);
				}
				
				dm.enqueueDownload(name, url, pkg, statisticsType, downloadType, md5, extras);
			}
		} else if(action.equals("update_fun_config")) { // 功能配置
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                try{
	                // Accepts two shapes: a fun_config JSON string that must carry all three
	                // flags, or separate boolean extras where allowQuit is forced to false. A JSON
	                // object missing any flag throws, and then no config is saved.
	                boolean hitJson = bundle.containsKey("fun_config");
	                DownloadRecords.FunConfig config = new DownloadRecords.FunConfig();
	                if(hitJson){
	                	JSONObject json = new JSONObject(bundle.getString("fun_config"));
	                	
		                config.allowVoice = json.getBoolean(
		                        "allow_voice");
		                config.allowPause = json.getBoolean(
		                        "allow_pause");
		                config.allowQuit = json.getBoolean(
		                        "allow_quit");
	                }else
	                {
	                	config.allowVoice = bundle.getBoolean("allow_voice");
		                config.allowPause = bundle.getBoolean("allow_pause");
		                config.allowQuit = false;
	                }
	                
	                // The same config object goes to both the record store and the download
	                // manager.
	                DownloadRecords.setFunConfig(config);
	                DownloadManager.getInstance(this).setConfig(config);
                }catch(Exception e)
                {
                	if(ServiceConfig.debugEnabled)
                		e.printStackTrace();
                }
            }
		}
		else if(action.equals("record_payment")) { // 支付信息
			// pkg ==> 扣费包名 ; amount ==> 扣费金额
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				String pkg = bundle.getString("payment_pkg");
				String amount = bundle.getString("payment_money");
				
				DownloadRecords.recordPayment(pkg, amount);
			}
		}
		else if(action.equals("push")) { // 推送
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				int subType = bundle.getInt("subtype");
				String bid = bundle.getString("bid");
				String consumerKey = bundle.getString("consumerkey");
				String channelId = bundle.getString("channel");
				
				String gpkg = bundle.getString("gpkg");
				
				PushManager.getInstance(this).push(subType, bid, gpkg, channelId, consumerKey);
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void init() {
		AdUtils.init(ServiceConfig.sdkName);

		DownloadRecords.init(this);
		LibConfig.init(this);

        SharedPreferences prefs = getSharedPreferences(
                "ad_preferences", Context.MODE_PRIVATE);
		String appKey = prefs.getString("appkey", null);

		// The service's debug flag mirrors LibConfig's, so it has to follow LibConfig.init.
		ServiceConfig.debugEnabled = LibConfig.debugEnabled;
		
		ServiceManager sm = ServiceManager.getInstance(this);
		sm.init();
		// The cast assumes the plugin registered as "service" is a ServicePlugin; the stored app
		// key, possibly null, is handed to it.
		ServicePlugin sp = (ServicePlugin) sm.getPlugin("service");
		sp.setAppKey(appKey);
		
		// Sync and analytics start last, after configuration is in place.
		new SyncTask().start();
		
		AdAnalysis.getInstance(this).start();
	}

    private void activeReceivers() {
        activePkgChangedReceiver();
        registerNetworkReceiver();
    }
    
    private void activePkgChangedReceiver() {
        // The receiver object is reused if it exists, but it is registered again on every call.
        if(packageChangedReceiver == null) {
            packageChangedReceiver = new PackageChangedReceiver(this);
        }
        
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");  
        // PACKAGE_ADDED broadcasts carry a package: URI, so without this data scheme the filter
        // would match nothing.
        intentFilter.addDataScheme("package");
        
        registerReceiver(packageChangedReceiver, intentFilter);
    }
    
    private void registerNetworkReceiver() {
        if(null == networkReceiver) {
            networkReceiver = new NetworkChangedReceiver(this);
        }
        
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, networkFilter);
    }

	
	public void activePush(Context context) {
		PushManager.getInstance(context).start();
	}
	
	public void activeDownload(Context context) {
		DownloadManager dm = DownloadManager.getInstance(context);
		dm.start();
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		
		// Downloads stop and records are released before the receivers are unregistered; each
		// receiver is unregistered only if it was created, which in onCreate means it was also
		// registered.
		DownloadManager.getInstance(this).stop();
		DownloadRecords.release();
		
		if(packageChangedReceiver != null) {
	        unregisterReceiver(packageChangedReceiver);
	    }
	    
	    if(networkReceiver != null) {
	        unregisterReceiver(networkReceiver);
	    }
	    
	    // Analytics stops last, matching its start at the end of init.
	    AdAnalysis.getInstance(this).stop();
	}
}
