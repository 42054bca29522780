package com.brinovel.libtinman;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.brinovel.libtinman.Util.DeviceUuidFactory;
import com.brinovel.libtinman.Util.TinPopAdActivity;
import com.brinovel.libtinman.Util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TinApplication extends Application {

	/**
	 * Shared by every static method; it stays null until setContext, so calls made earlier
	 * dereference null.
	 */
	private static Context	mContext			= null;
	/**
	 * has_ad and is_internal hold the last values parsed by isShowAd and are overwritten on each
	 * call.
	 */
	static int				has_ad;
	static int				is_internal;
	static String			adurl				= "";
	/**
	 * Raw first line of the last ad response. It is written by the worker thread in getNetString
	 * and read by isShowAd on the handler's thread.
	 */
	static String			netString			= "";
	static Handler			mhandler;

	public TinApplication() {

	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	public static void setContext(Context context) {
		mContext = context;
		// The no-argument Handler constructor binds to the calling thread's Looper, so ad messages
		// are handled on whichever thread called setContext.
		inithandler();
	}
	
	public static void requestAd() {
		String packageName = Utils.getPackageName(mContext);
		String screen = Utils.getOrientation(mContext);
		// The package name and orientation are concatenated into the query string without URL
		// encoding.
		adurl = Utils.host + "/Rest/AdApiV1/ad_get_are_there?package_id="
				+ packageName + "&platform=android&screen=" + screen;
		getNetString(adurl);
	}

	public static boolean isShowAd() {
		try {
			// An empty netString, left by a failed fetch, makes the JSONObject constructor throw,
			// so the method returns false. The "data" field is read as a string and parsed a
			// second time.
			JSONObject js = new JSONObject(netString);
			JSONObject jsdata = new JSONObject(js.getString("data"));
			has_ad = jsdata.getInt("has_ad");
			is_internal = jsdata.getInt("is_internal");
			// Only has_ad 1 together with is_internal 0 shows an ad. For example,
			// {"data":{"has_ad":1,"is_internal":1}} gives false.
			if (has_ad == 1 && is_internal == 0) {
				return true;
			}
			return false;

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

	}

	public static void startAd() {
		Intent in = new Intent(mContext, TinPopAdActivity.class);
		// Starting an activity without FLAG_ACTIVITY_NEW_TASK requires mContext to be an Activity,
		// which holds for the one JoJoPostman passes in.
		mContext.startActivity(in);
	}

	private static void inithandler() {
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Code 4 is sent only by getNetString, once per fetch, whether or not the fetch
				// worked.
				case 4:
					if (isShowAd()) {
						startAd();
					}
					break;
				}
			}
		};
	}

	/**
	 * 在后台线程获取网上的内容，完成后通知mhandler
	 * 
	 * @param urls
	 */
	public static void getNetString(final String urls) {
		final StringBuilder sb = new StringBuilder();
		new Thread(new Runnable() {
			public void run() {
				long startTime = System.currentTimeMillis();
				HttpURLConnection con = null;
				try {
					// Waits one second before connecting. The whole fetch runs on its own thread,
					// so requestAd returns immediately.
					Thread.sleep(1000);
					URL url = new URL(urls);
					con = (HttpURLConnection) url
							.openConnection();
					con.setDoOutput(true);
					con.setDoInput(true);
					con.connect();
					BufferedReader buffer = new BufferedReader(
							new InputStreamReader(con.getInputStream()));
					// Only the first line of the body is kept, so the ad response must fit on one
					// line.
					String s = buffer.readLine();
					sb.append(s);
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
				// After any exception sb is still empty, so netString becomes "" and isShowAd
				// later returns false.
				netString = sb.toString();
				Message message = new Message();

				message.what = 4;
				// The message is sent even after a failure, so mhandler always checks for an ad
				// once per request.
				mhandler.sendMessage(message);
				long consumingTime = (System.currentTimeMillis() - startTime);
				System.out.println("网络拉取的时间是多少。。" + consumingTime);
			}
		}).start();
	}

	public static void openURL(String url) {
		if (url.substring(0, 6).equals("app://")) {
			openapp(url.substring(6, url.length()), mContext);
		} else if (url.substring(0, 6).equals("tel://")) {
			telPhone(url.substring(6, url.length()), mContext);
		} else {
			openweb(url, mContext);
		}
	}

	public static boolean canOpenURL(String url) {
		if (!url.substring(0, 6).equals("app://")) {
			return true;
		}
		return checkApkExist(mContext, url.substring(6, url.length()));
	}

	public static String appname() {
		String packageName = mContext.getApplicationInfo().packageName;
		// Keeps the last dot: "com.brinovel.JoJoPostman" gives ".JoJoPostman".
		int lastDot = packageName.lastIndexOf(".");
		return packageName.substring(lastDot, packageName.length());
	}

	public static String platform() {
		return "android";
	}

	public static String bundleID() {
		return mContext.getApplicationInfo().packageName;
	}

	public static String version() {

		PackageManager pm = mContext.getPackageManager();
		String versionName;
		try {
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
			// Falls back to "1.0" when the app's own package cannot be found.
			versionName = "1.0";
			e.printStackTrace();
		}
		return versionName;
	}

	public static String nativeUrl(String bundleId) {
		return "app://" + bundleId;
	}

	public static boolean downloadApp(String url) {
		return false;
	}

	public static String channel() {
		String channelName = "";
		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),  PackageManager.GET_META_DATA);
			// Reads UMENG_CHANNEL from the manifest meta-data. Bundle.getString returns null when
			// the key is absent, while "" is returned only on NameNotFoundException.
			channelName = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelName;
	}

	public static String udid() {
		return DeviceUuidFactory.getDeviceUuid().toString();
	}

	public static void review() {
		return;
	}

	public static void vibrate() {
		Vibrator vibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 1000 ms, which needs the VIBRATE permission.
		vibrator.vibrate(1000);
	}

	public static boolean isNetworkable() {
		// True when Wi-Fi or mobile data reports CONNECTED; other network types are not counted.
		return isEnableWifi() || isEnable3g();
	}

	public static boolean isEnableWifi() {
		ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;
	}

	public static boolean isEnable3g() {
		ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED;
	}
	
	public static String osversion() {
		return "android";
	}

	public static String devicename() {
		return "android";
	}

	static void openweb(String url, Context ct) {
		Uri uri = Uri.parse(url);
		ct.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	static void openapp(String packageName, Context ct) {
		PackageManager pm = ct.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		// If there is no launch intent (package missing or no launcher activity), nothing happens.
		if (intent != null) {
			ct.startActivity(intent);
		}
	}

	static void telPhone(String num, Context ct) {
		// ACTION_CALL places the call directly instead of opening the dialer, which needs the
		// CALL_PHONE permission.
		Intent phoneIntent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + num));
		ct.startActivity(phoneIntent);
	}
	
	static boolean checkApkExist(Context context, String packageName) {
		boolean ret = false;
		// A null or empty name returns false without asking PackageManager.
		if (packageName != null && !"".equals(packageName)) {
			try {
				// GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled but kept their
				// data; only NameNotFoundException gives false.
				context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				ret = true;
			} catch (NameNotFoundException e) {
				ret = false;
			}
		}
		return ret;
	}
	
}
