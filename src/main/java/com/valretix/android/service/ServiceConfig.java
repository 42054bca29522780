package com.valretix.android.service;

import com.valretix.lib.config.LibConfig;

/**
 * Constants and the debug switch of the service part.
 */
public class ServiceConfig {
	public static boolean debugEnabled;

	public static String sdkName = "valretix";
	public static String serviceModule = "service";
	public static String downloadModule = "download";
	public static String DOWNLOAD_DIR = LibConfig.storageRoot + "valretix/download/";
}
