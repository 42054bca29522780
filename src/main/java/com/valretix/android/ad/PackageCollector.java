/*
 * Singleton that coordinates the package scan. collectPackages asks the server for package info
 * and sends the last_modify value saved earlier. CollectedPackagesListener has a CollectThread
 * store a new list, then calls startCollect through CollectCallback; startCollect runs
 * PackageCollectTask on a new thread. That task replaces ids and clears collecting, and getIds
 * reads the latest ids. Both fields are volatile because worker threads write them and other
 * threads read them.
 */
package com.valretix.android.ad;

import android.content.Context;

import com.valretix.android.ad.bean.CollectedPackages;
import com.valretix.android.ad.AdHttpClient;
import com.valretix.lib.config.LibConfig;

import java.util.HashMap;

/**
 * 包名信息收集器，从服务器获取包信息配置，
 * 并收集本地已安装APP对应的ID
 *
 */
public final class PackageCollector {
	
    private static PackageCollector instance;

    /**
     * 收集任务是否正在执行，执行期间不再启动新的任务
     */
    volatile boolean collecting;
    
    /**
     * 记录已安装包的ID字符串
     */
    volatile StringBuilder ids = new StringBuilder();
    
    /**
     * 包信息收集任务
     */
    private Runnable collectTask = new PackageCollectTask(this);
    
    static String KEY_TIMESTAMP = "collect_pkg_timestamp";
    
    /**
     * 分隔符
     */
	static String SEPARATOR = "|";
	
	private static final String TAG = "PackageInfoCollector"; 

	
    private PackageCollector() {
    }

    /**
     * 获取单例
     * 
     * @return PackageCollector的单例对象
     */
    public static synchronized PackageCollector getInstance() {
        // Created on first use; the synchronized method stops two threads from each building an
        // instance.
        if (instance == null) {
            instance = new PackageCollector();
        }
        return instance;
    }
    
    /**
     * 收集包信息
     */
	public final void collectPackages() {
    	final AdPlugin inst = AdPlugin.getInstance();
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	map.put("appkey", inst.getConsumerKey());
    	map.put("channel_id", inst.getChannel());
    	map.put("last_modify",loadLastModify());
    	// The response is parsed into CollectedPackages and handed to a new listener bound to this
    	// collector.
    	AdHttpClient.requestWithClass(
    			"GET", 
    			LibConfig.serverUrl + "adsconfig/packageinfo", 
    			map, 
    			0,
    			CollectedPackages.class,
    			new CollectedPackagesListener(this));
    }
    
    /**
     * Returns "-1" when nothing has been saved, so the first request sends -1 as last_modify.
     */
    private static String loadLastModify() {
    	return AdPlugin.getInstance().getApplicationContext().getSharedPreferences("ad_preferences", 0)
        		.getString(KEY_TIMESTAMP, "-1");
	}
    
    static void saveLastModify(String lastModify) {
    	// A null or empty timestamp is ignored, so the earlier value stays.
    	if (lastModify != null && !"".equals(lastModify)) {
			Context context = AdPlugin.getInstance().getApplicationContext();
			// Mode 0 is Context.MODE_PRIVATE, and commit writes at once on the calling thread.
			context.getSharedPreferences("ad_preferences", 0)
					.edit().putString(KEY_TIMESTAMP, lastModify).commit();
		}
    }
    
    /**
     * 获取收集好的已安装包ID
     * 
     * @return 已安装包的ID
     */
    public final String getIds() {
        // Returns an empty string until the first scan has published its ids.
        return ids.toString();
    }

    /**
     * 开始收集包信息
     */
    public final synchronized void startCollect() {
        // The scan runs on a new thread. Calls are ignored while a scan is marked as running,
        // which it is from here on, before the thread starts.
        if (!collecting) {
            collecting = true;
            // 开启收集任务
            new Thread(collectTask).start();
        }
    }
    
    
    /**
     * Links the end of a save to the scan: owner.owner is the PackageCollector of the listener
     * that made this callback.
     */
    static class CollectCallback {
    	
    	final CollectedPackagesListener owner;
    	
    	CollectCallback (CollectedPackagesListener owner) {
    		this.owner = owner;
    	}
    	
    	public void onCollected () {
    		owner.owner.startCollect();
    	};
    }
    
    /**
     * 包信息保存线程
     *
     */
    final class CollectThread extends Thread {
    	
    	private PackageCollector owner;
    	
    	private CollectedPackages packages;
    	
    	private CollectCallback callback;
    	
    	public CollectThread (CollectedPackages packages, CollectCallback callback) {
    		this.packages = packages;
    		this.callback = callback;
    	}
    	
    	@Override
    	public final void run() {
    		super.run();
    		// 保存获取到的包信息
    		AdDataStore.setContext(AdPlugin.getInstance().getApplicationContext());
    		// The list is saved before the callback runs, so the scan that follows reads what was
    		// just stored.
    		AdDataStore.saveCollectedPackages(packages);
    		
    		// With a null callback, the list is saved but no scan starts.
    		if (callback != null) {
    			callback.onCollected();
    		}
    	}
    	
    }
    
}
