/*
 * Forwards NativeAdItem attach and click events to a PluginResultListener. The payload in both
 * cases is adItem.toOpenNativeAd() serialized to JSON with Gson. Attach is reported with
 * ResultCode.OK and click with ResultCode.ERROR, so a listener can tell the two apart only by
 * result code. A null listener drops the events, and the plugin argument is not stored.
 */
package com.valretix.android.ad;

import com.valretix.android.ad.customized.NativeAdItem;
import com.google.gson.Gson;
import com.valretix.lib.plugin.PluginResult;
import com.valretix.lib.plugin.PluginResultListener;

final class NativeAdActionCallback implements NativeAdItem.NativeAdActionListener{
	
	final private PluginResultListener resultHandler;
	private AdPlugin plugin;

	NativeAdActionCallback(AdPlugin plugin,
			PluginResultListener _resultHandler) {
		this.resultHandler = _resultHandler;
	}

	@Override
	public final void onAttached(NativeAdItem adItem) {
		if (resultHandler != null){
			PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.OK, new Gson().toJson(adItem.toOpenNativeAd()));
			resultHandler.onHandlePluginResult(pluginResult);
		}
	}

	@Override
	public final void onClicked(NativeAdItem adItem) {
		if (resultHandler != null){
			PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.ERROR, new Gson().toJson(adItem.toOpenNativeAd()));
			resultHandler.onHandlePluginResult(pluginResult);
		}
	}

}
