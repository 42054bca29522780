/*
 * Maps a ResponseCallback onto a PluginResultListener. A successful response, which must be a
 * String, is forwarded as OK with that text. Any ServerError becomes ERROR with the fixed message
 * "server error", dropping the error's details.
 */
package com.valretix.android.ad;

import com.valretix.lib.internal.ResponseCallback;
import com.valretix.lib.internal.ServerError;
import com.valretix.lib.plugin.PluginResult;
import com.valretix.lib.plugin.PluginResultListener;

final class ServerResultCallback implements ResponseCallback{
	
	final private PluginResultListener resultHandler;
	private AdPlugin plugin;
	
	ServerResultCallback(AdPlugin _plugin,
			PluginResultListener _resultHandler) {
		this.resultHandler = _resultHandler;
	}

	@Override
	public final void onSuccess(Object obj) {
		if (resultHandler != null){
			// The cast throws ClassCastException unless the request asked for a String body.
			PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.OK, (String)obj);
			resultHandler.onHandlePluginResult(pluginResult);
		}
	}

	@Override
	public final void onError(ServerError error) {
		if (resultHandler != null){
			PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.ERROR, "server error");
			resultHandler.onHandlePluginResult(pluginResult);
		}
		
	}

}
