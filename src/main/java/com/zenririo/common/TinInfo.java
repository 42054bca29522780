/*
 * Static getters describing the app and the device, each reading the package manager or a system
 * service of ZenriRio.mContext. Most catch and print failures, so callers get a default value
 * instead of an exception: null from appname, an empty string from most others.
 */
package com.zenririo.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class TinInfo {

	/**
	 * Reads the label from the application info; returns null if the lookup fails.
	 */
	public static String appname() {
		String appName = null;
		try {
			ApplicationInfo appInfo = ZenriRio.mContext
					.getPackageManager().getApplicationInfo(
							ZenriRio.mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			appName = ZenriRio.mContext.getPackageManager()
					.getApplicationLabel(appInfo).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appName;
	}

	public static String bundleID() {
		String pkgName = "";
		try {
			ApplicationInfo appInfo = ZenriRio.mContext
					.getPackageManager().getApplicationInfo(
							ZenriRio.mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			pkgName = appInfo.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pkgName;
	}

	public static String version() {
		String versionName = "";
		try {
			PackageInfo packInfo = ZenriRio.mContext
					.getPackageManager().getPackageInfo(
							ZenriRio.mContext.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Returns the integer versionCode as a string, e.g. 12 gives "12".
	 */
	public static String developVersion() {
		String versionName = "";
		try {
			PackageInfo packInfo = ZenriRio.mContext
					.getPackageManager().getPackageInfo(
							ZenriRio.mContext.getPackageName(), 0);
			versionName = String.valueOf(packInfo.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String nativeUrl() {
		return null;
	}

	public static String channel() {
		String packCh = "";
		try {
			ApplicationInfo appInfo = ZenriRio.mContext
					.getPackageManager().getApplicationInfo(
							ZenriRio.mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// Reads the UMENG_CHANNEL meta-data key. The result is null if the key is absent, and
			// an empty string if there is no meta-data bundle, since the resulting exception is
			// caught.
			packCh = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packCh;
	}

	/**
	 * True when the channel contains "TV" or "tv", or one of three other fixed substrings. A null
	 * or empty channel gives false.
	 */
	public static boolean isTV() {
		String channel = channel();
		if (channel != null) {
			if (channel.contains("TV") || channel.contains("tv")) {
				return true;
			} else if (channel.contains("guangdian")
					|| channel.contains("chuangweibox")
					|| channel.contains("dianxinBox")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Wi-Fi MAC address from the current connection info; any failure is swallowed, leaving an
	 * empty string.
	 */
	public static String udid() {
		String macAddress = "";
		try {
			WifiManager wifi = (WifiManager) ZenriRio.mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAddress = info.getMacAddress();
		} catch (Exception e) {
		}
		return macAddress;
	}

	/**
	 * Build.VERSION.SDK holds the API level as a string.
	 */
	public static String osversion() {
		return Build.VERSION.SDK;
	}

	public static String devicename() {
		return Build.MODEL;
	}
}
