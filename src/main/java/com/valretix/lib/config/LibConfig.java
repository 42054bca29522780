/*
 * Keeps SDK-wide settings in static fields that start at built-in defaults and are overwritten by
 * init() from the manifest meta-data. Nothing loads them lazily, so init() must run before they
 * are read.
 */
package com.valretix.lib.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

/**
 * SDK-wide settings. The server address comes from the application's meta-data
 * "valretix_server" (ending with "/"); debug logging from the meta-data "valretix_debug".
 */
public class LibConfig {
	private static final String DEFAULT_SERVER = "http://ads.valretix.example/";

	public static String baseUrl = DEFAULT_SERVER;
	public static String serverUrl = DEFAULT_SERVER;
	/**
	 * Set when the class loads, and it always ends with a slash.
	 */
	public static String storageRoot = Environment.getExternalStorageDirectory().getPath() + "/";
	public static boolean debugEnabled;

	public static void init(Context context) {
		Bundle meta = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			meta = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// keep the defaults
		}
		// With no meta-data nothing changes, and debugEnabled stays false.
		if (meta == null) {
			return;
		}
		String server = meta.getString("valretix_server");
		if (server != null && server.length() > 0) {
			// For example "host/api" becomes "host/api/"; a null or empty value keeps the
			// defaults.
			baseUrl = server.endsWith("/") ? server : server + "/";
			serverUrl = baseUrl;
		}
		// Passing the current value as the default keeps it when the key is absent.
		debugEnabled = meta.getBoolean("valretix_debug", debugEnabled);
	}
}
