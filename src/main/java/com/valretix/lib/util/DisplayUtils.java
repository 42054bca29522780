/*
 * Gathers device facts for the SDK: screen size and density, installed and own packages, telephony
 * and connectivity state, and ids with three lifetimes. Those ids are a key fixed when the class
 * loads, an install id kept in the "valretix_device" preferences, and a fresh id on each call. The
 * only shared mutable state is the cached DisplayMetrics. getDensity refreshes it whenever it is
 * given a context. getImei and getImsi turn both a null value and a RuntimeException into "",
 * while getOperator maps only null to "".
 */
package com.valretix.lib.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Screen, device, network and package helpers of the SDK.
 */
public class DisplayUtils {
	/**
	 * Generated once when the class is initialised, so every getSessionKey call in one process
	 * returns the same value and a new process gets a new one.
	 */
	private static final String SESSION_KEY = UUID.randomUUID().toString();
	/**
	 * Null until initMetrics runs, either directly or through getDensity with a non-null context,
	 * so getDensity(null) before then fails on the field access.
	 */
	private static DisplayMetrics metrics;

	public static void initMetrics(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	/**
	 * With a non-null context the cache is refreshed first, so the result follows the current
	 * resources; with null it reads whatever metrics were cached last.
	 */
	public static float getDensity(Context context) {
		if (context != null) {
			initMetrics(context);
		}
		return metrics.density;
	}

	/**
	 * getRealMetrics gives the full display size without subtracting system decorations, as
	 * {width, height} in the current rotation.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getRealMetrics(dm);
		return new int[] {dm.widthPixels, dm.heightPixels};
	}

	public static String getResolution(Context context) {
		int[] size = getScreenSize(context);
		// For example, a 1080 by 1920 portrait display gives "1080x1920", and the numbers swap
		// after rotating to landscape.
		return size[0] + "x" + size[1];
	}

	/** 1 = portrait, 2 = landscape. */
	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		// Null or empty names return false without asking PackageManager; an unknown package
		// surfaces as NameNotFoundException and also yields false.
		if (packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * String.matches needs the pattern to cover the whole name: "com\\.example\\..*" matches
	 * "com.example.app", but "example" alone does not. The loop stops at the first hit and returns
	 * false for an empty list; a malformed pattern throws PatternSyntaxException on the first
	 * comparison.
	 */
	public static boolean hasInstalledPackage(Context context, String regex) {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			if (info.packageName.matches(regex)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * getLaunchIntentForPackage returns null for an unknown package or one without a launcher
	 * activity, and then nothing happens. NEW_TASK lets startActivity work from a context that is
	 * not an Activity.
	 */
	public static void launchApp(String packageName, Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Returns null for an unknown package instead of throwing.
	 */
	public static String getAppName(String packageName, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			return String.valueOf(pm.getApplicationLabel(info));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getLocalAppName(Context context) {
		return getAppName(context.getPackageName(), context);
	}

	/**
	 * Shared by getAppVersion and getAppVersionCode; null only when the package lookup of the app
	 * itself fails.
	 */
	private static PackageInfo ownPackage(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getAppVersion(Context context) {
		PackageInfo info = ownPackage(context);
		// "" is the fallback when the own package cannot be read.
		return info != null ? info.versionName : "";
	}

	@SuppressWarnings("deprecation")
	public static int getAppVersionCode(Context context) {
		PackageInfo info = ownPackage(context);
		// Reads the int field only, and gives 0 when the own package cannot be read.
		return info != null ? info.versionCode : 0;
	}

	public static boolean isApkReady(Context context, String path) {
		// The && chain runs in order: a non-null path, then an existing regular file, then a
		// successful archive parse. A missing file therefore never reaches PackageManager.
		return path != null && new File(path).isFile()
				&& context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}

	/**
	 * The file is not checked here, so callers are expected to pass one that isApkReady accepted.
	 * NEW_TASK lets a non-Activity context start the installer view.
	 */
	public static void installApk(Context context, File apk) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		context.startActivity(install);
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			// getDeviceId can throw a SecurityException without the phone-state permission; that
			// exception and a null id both come back as "".
			String imei = telephony(context).getDeviceId();
			return imei != null ? imei : "";
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			// Same handling as getImei: a null id or a RuntimeException gives "".
			String imsi = telephony(context).getSubscriberId();
			return imsi != null ? imsi : "";
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getOperator(Context context) {
		// Unlike getImei and getImsi, no exception is caught here; only a null operator becomes
		// "".
		String operator = telephony(context).getNetworkOperator();
		return operator != null ? operator : "";
	}

	@SuppressWarnings("deprecation")
	private static NetworkInfo activeNetwork(Context context) {
		// Returns null when the connectivity service is missing or no network is active; both
		// callers treat null as offline.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** "wifi", "mobile", another network type's name, or "none". */
	@SuppressWarnings("deprecation")
	public static String getNetType(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Only the active network is reported, so with wifi and mobile both up, whichever one the
		// system made active decides the answer.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "mobile";
		}
		// Other types return their lower-cased type name; a null type name gives "other".
		return info.getTypeName() != null ? info.getTypeName().toLowerCase() : "other";
	}

	/** The city part of the device's time zone id, e.g. "Shanghai" for "Asia/Shanghai". */
	public static String getCity() {
		String zone = TimeZone.getDefault().getID();
		// For an id with no slash, such as "UTC", lastIndexOf gives -1 and substring(0) returns
		// the whole id. For "America/Argentina/Buenos_Aires" only the last part, "Buenos_Aires",
		// is returned.
		return zone.substring(zone.lastIndexOf('/') + 1);
	}

	public static String getCpuFreq() {
		// Only the first line of cpu0's cpufreq maximum is read. A missing file, no read access or
		// an empty file all give "", and try-with-resources closes the reader in each case.
		try (BufferedReader reader = new BufferedReader(
				new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
			String line = reader.readLine();
			return line != null ? line.trim() : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** An id of this installation, kept in the preferences. */
	public static synchronized String getUuid(Context context) {
		// The method is synchronized on the class, so two threads cannot both find no id and store
		// different ones. apply writes to disk later, but later reads through the same preferences
		// object already see the new value.
		SharedPreferences prefs = context.getSharedPreferences("valretix_device", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).apply();
		}
		return uuid;
	}

	/** A fresh id for one request. */
	public static String getDefaultRequestId(Context context) {
		// The context is not used; removing the dashes leaves the 32 hex digits of a random UUID.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** One key for the life of this process. */
	public static String getSessionKey(Context context) {
		// The context is ignored; the value is the one drawn at class load.
		return SESSION_KEY;
	}
}
