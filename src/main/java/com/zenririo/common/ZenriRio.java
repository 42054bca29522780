/*
 * Holds process-wide static state: the context, a UI handler created from it, and the current API
 * environment. getAPIURL builds server URLs from that environment and the package id from TinInfo.
 * SetContext must be called first on a thread with a Looper, because getUIHandler and every
 * forCocos2d wrapper depend on the handler it creates.
 */
package com.zenririo.common;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;

public class ZenriRio {

	public static enum APIType {
		IsHaveAd, getWebAd, VersionCheck, IsRecommend,
	}

	public static enum APIEnvironment {
		Debug, official, OutNetwork,
	}

	public static final String s_Debug_rootUrl = "http://staging.sample-studio.example/";
	public static final String s_rootUrl = "http://www.sample-studio.example/";
	
	/**
	 * Defaults to official; any other value makes getIsDebug true and switches the root URL.
	 */
	private static APIEnvironment s_APIEnvironment = APIEnvironment.official;

	public static Context mContext = null;

	static Handler s_uiHandler = null;

	/**
	 * Creates the folder under external storage when it is missing and returns the path with a
	 * trailing slash whatever the result of mkdirs.
	 */
	public static String getCommonDicretory() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/tinmanuser/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		return path;
	}

	public static boolean CheckHasSDCard() {
		String status = Environment.getExternalStorageState();
		if (status == null)
			return false;

		// A read-only mount reports a different state and therefore returns false.
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	public static APIEnvironment getAPIEnvironment() {
		return s_APIEnvironment;
	}

	/**
	 * True for both Debug and OutNetwork, so enableDebug switches every URL to the staging set.
	 */
	public static boolean getIsDebug() {
		if (s_APIEnvironment != APIEnvironment.official)
			return true;
		else
			return false;
	}

	public static String rootURL() {
		return (s_APIEnvironment != APIEnvironment.official) ? s_Debug_rootUrl
				: s_rootUrl;
	}

	public static String getAPIURL(APIType typ) {
		// An unhandled type returns this empty string.
		String url = "";
		String param = "";
		switch (typ) {
		case IsHaveAd:
			param = "?screen=0&platform=android&package_id"+TinInfo.bundleID();
			url = rootURL()
					+ "Rest/AdApiV2/ad_get_are_there?package_id="
					+ TinInfo.bundleID()
					+ "&platform=android&screen=1";
			
			Log.d("test", "IsHaveAd--" + url);
			break;
		case getWebAd:
			param = "?screen=0&platform=android&package_id=" + TinInfo.bundleID();
			url = rootURL() + "Rest/AdApiV2/showad" + param;
			
			Log.d("test", "getWebAd--" + url);
			break;
		// In the official environment this and IsRecommend use a separate host with no Rest/
		// prefix, instead of rootURL.
		case VersionCheck:
			param = "?platform=android&package=" + TinInfo.bundleID();
			url = (getIsDebug() ? (rootURL() + "Rest/AppVersionV1/get_latest_version") 
					: "http://ad.sample-studio.example/AppVersionV1/get_latest_version")+ param;
			break;
		case IsRecommend:
			param = "?platform=android&package=" + TinInfo.bundleID();
			url = (getIsDebug() ? (rootURL() + "Rest/MutuallyPushApiV3/get_settings") : "http://ad.sample-studio.example/MutuallyPushApiV3/get_settings") + param;
			break;
		default:
			break;
		}

		return url;
	}

	public static void setAPIEnvironment(APIEnvironment env) {
		s_APIEnvironment = env;
	}

	public static Handler getUIHandler() {
		return s_uiHandler;
	}

	/**
	 * new Handler() binds to the calling thread's Looper and throws if that thread has none, so
	 * call this from the UI thread.
	 */
	public static void SetContext(Context m_context) {
		ZenriRio.mContext = m_context;
		s_uiHandler = new Handler();
	}

	public static void enableDebugForCocos2d()
	{
		// Throws NullPointerException if SetContext has not run yet.
		ZenriRio.getUIHandler().post(new Runnable(){
			@Override
			public void run() {
				ZenriRio.enableDebug();
			}});
	}
	
	public static void enableDebug()
	{
		Log.d("test", "ZenriRio----enableDebug");
		
		ZenriRio.setAPIEnvironment(ZenriRio.APIEnvironment.OutNetwork);
	}	
	
}
