/*
 * Implemented by callers to receive a PluginResult from a plugin.
 */
package com.valretix.lib.plugin;

public interface PluginResultListener {
	void onHandlePluginResult(PluginResult result);
}
