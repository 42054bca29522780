/*
 * Handles the reply to the ad configuration request. On success it corrects the carousel interval,
 * stores the carousel data, fills in any missing install, downloader or quit section with
 * defaults, and passes the converted business config to the plugin as JSON. On a server error
 * while the network is up, it asks the update manager to try again.
 */
package com.valretix.android.ad;

import com.valretix.android.ad.bean.AdServerConfig;
import com.valretix.android.ad.bean.GlobalDownloadConfig;
import com.valretix.android.ad.bean.GlobalInstallConfig;
import com.valretix.android.ad.bean.GlobalQuitConfig;
import com.valretix.lib.internal.ServerError;
import com.valretix.lib.internal.ResponseCallback;
import com.valretix.lib.util.DisplayUtils;

/**
 * 广告配置请求回调
 *
 */
final class AdConfigListener implements ResponseCallback {

	private final AdPlugin plugin;
	
	private AdConfigConverter converter;
	
	AdConfigListener(AdConfigConverter converter, AdPlugin plugin) {
		this.converter = converter;
		this.plugin = plugin;
	}
	
	
	@Override
	public final void onSuccess(Object object) {
		// The response object must be an AdServerConfig, or this cast throws.
		AdServerConfig config = (AdServerConfig) object;
		// An interval below the minimum is reset to the default, not to the minimum: 10000 becomes
		// 20000, while 15000 is kept as it is.
		if (config.carousel_interval < AdConstants.minCarouselInterval) {
			config.carousel_interval = AdConstants.defaultCarouselInterval;
		}
		
		// 保存轮播广告数据 和 轮播间隔
		AdDataStore.setContext(converter.context);
        // The interval stored here is the value after the check above.
        AdDataStore.saveCarousel(config.carousel, config.carousel_interval);
        
        // A missing install section gets a default with sound switched on, and the downloader and
        // quit sections get plain new objects, so none of the three is null when the conversion
        // below runs.
        if (config.install == null) {
        	GlobalInstallConfig installConfig = new GlobalInstallConfig();
        	installConfig.sound = true;
        	config.install = installConfig;
        }
        
        if (config.downloader == null) {
        	config.downloader = new GlobalDownloadConfig();
        }
        
        if (config.quit == null) {
        	config.quit = new GlobalQuitConfig();
        }
        
        // 创建业务配置，并放入插件当中
        FunConfig funConfig = AdConfigConverter.convertConfig(converter,config);
        plugin.updateFunConfig(funConfig.toJson());
	};
	
	@Override
	public final void onError(ServerError error) {
        // A retry happens only for error codes of 500 or more while the network is available; a
        // 404, or any error while offline, is dropped.
        if (DisplayUtils.isNetworkAvailable(converter.context) && error.err_code >= 500) {
        	AdUpdateManager.getInstance(converter.context).update();
        }
	};
}
