/*
 * Turns NativeAdItem status events into PluginResult values for a PluginResultListener. Show,
 * click and close report OK with the codes 3, 2 and 5. An error reports ERROR with the message and
 * "|4" appended. Install reports nothing. The plugin argument is not stored.
 */
package com.valretix.android.ad;

import com.valretix.android.ad.customized.NativeAdItem;
import com.valretix.lib.plugin.PluginResult;
import com.valretix.lib.plugin.PluginResultListener;

final class AdStatusCallback implements NativeAdItem.NativeAdCallback {
	
	final private PluginResultListener resultHandler;
	private AdPlugin plugin;

	AdStatusCallback(AdPlugin plugin,
			PluginResultListener _resultHandler) {
		// Every callback except onAdInstall calls resultHandler without a null check, so it must
		// be non-null.
		this.resultHandler = _resultHandler;
	}

	@Override
	public final void onAdShow() {
		PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.OK, 3);
		resultHandler.onHandlePluginResult(pluginResult);
	}

	@Override
	public final void onAdClick() {
		PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.OK, 2);
		resultHandler.onHandlePluginResult(pluginResult);
		
	}

	@Override
	public final void onAdClose() {
		PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.OK, 5);
		resultHandler.onHandlePluginResult(pluginResult);
	}

	@Override
	public final void onAdInstall() {
		
	}

	@Override
	public final void onError(String msg) {
		// For example, msg "timeout" produces the payload "timeout|4".
		PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.ERROR,
				msg + "|" + 4);
		resultHandler.onHandlePluginResult(pluginResult);
	}

}
