package com.valretix.android.service;

import com.valretix.lib.config.LibConfig;

/**
 * Constants and debug switches of the service part.
 */
public class ServiceConfig {
	public static boolean debugEnabled;
	public static boolean debug;
	public static boolean DEBUG;

	public static String sdkName = "valretix";
	public static String serviceModule = "service";
	public static String downloadModule = "download";
	public static String DOWNLOAD_DIR = LibConfig.storageRoot + "valretix/download/";
}
