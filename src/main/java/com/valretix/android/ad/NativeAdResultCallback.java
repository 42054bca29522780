/*
 * Adapts AdRequestListener results for a PluginResultListener. On success, the NativeAdCollection
 * is converted to an OpenNativeAdCollection and wrapped by PluginResult.fromCollection. On error,
 * an ERROR result carries the message unchanged. The plugin argument is not stored.
 */
package com.valretix.android.ad;

import com.valretix.android.ad.customized.AdRequestListener;
import com.valretix.android.ad.customized.NativeAdCollection;
import com.valretix.android.ad.customized.OpenNativeAdCollection;
import com.valretix.lib.plugin.PluginResult;
import com.valretix.lib.plugin.PluginResultListener;

final class NativeAdResultCallback implements AdRequestListener{
	
	final private PluginResultListener resultHandler;
	private AdPlugin plugin;
	
	NativeAdResultCallback(AdPlugin plugin,
			PluginResultListener _resultHandler) {
		this.resultHandler = _resultHandler;
	}

	@Override
	public final void onSuccess(NativeAdCollection response) {
		// The conversion runs before the listener null check, so it happens even when nobody
		// receives the result, and a null response throws here.
		OpenNativeAdCollection openNativeAdCollection = response.toOpenCollection();
		if (resultHandler != null){
			PluginResult pluginResult = PluginResult.fromCollection(openNativeAdCollection);
			resultHandler.onHandlePluginResult(pluginResult);
		}
	}

	@Override
	public final void onError(String msg) {
		if (resultHandler != null){
			PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.ERROR, msg);
			resultHandler.onHandlePluginResult(pluginResult);
		}
	}

}
