/*
 * Static helpers that launch installed apps by package name, check whether a package is installed,
 * download an APK and open the installer, vibrate the device, and classify the active network.
 * Most of them read ZenriRio.mContext, so that context must be set before they run. downloadApp
 * hands DownRunnable to a new thread; it names a file by timestamp, streams the URL into it and
 * then starts the install view.
 */
package com.zenririo.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TinAction {
	/**
	 * Result of CheckNetWorkType; a network that is neither Wi-Fi nor mobile counts as NoNetWork.
	 */
	private enum NetWorkType
	{
		NoNetWork,
		Wifi,
		Mobile		
	}
	
	/**
	 * Does nothing when the package has no launch intent, e.g. when it is not installed.
	 */
	@SuppressWarnings("unused")
	public static void openApp(String packageName, Context ct) {
		PackageManager pm = ct.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent != null)
			ct.startActivity(intent);
	}

	/**
	 * Treats its argument as a package name and launches that app through openApp.
	 */
	public static void openURL(String url) {
		TinAction.openApp(url, ZenriRio.mContext);
	}

	public static boolean checkApkExist(Context context, String packageName) {
		// Null or empty names return false at once. Otherwise, a lookup that throws
		// NameNotFoundException means the package is absent.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Treats its argument as a package name and reports whether that package is installed.
	 */
	public static boolean canOpenURL(String url) {
		return checkApkExist(ZenriRio.mContext, url);
	}

	private static class DownRunnable implements Runnable {
		private String downUrl;

		public DownRunnable(String downUrl) {
			this.downUrl = downUrl;
		}

		@Override
		public void run() {
			// Target is the SD directory plus a name in the form yyyy-MM-dd-HH-mm-ss.apk.
			String DESTINATION_PATH = SDCardManger.getSDDirectory() + "/" + getCurrentTime() + ".apk";
			File file = new File(DESTINATION_PATH);
			// An existing file with this name is deleted so the download starts from byte zero.
			if (file.exists()) {
				file.delete();
			}
			try {
				// On an I/O failure the partial file is deleted and nothing is reported to the
				// caller.
				DownApp(null, 0, file, DESTINATION_PATH, downUrl, null, null, null);
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			}
		}

	}
	
	private static String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * Returns at once; download and install run on the new thread.
	 */
	public static void downloadApp(String url) {
		new Thread(new DownRunnable(url)).start();
	}

	private static void DownApp(String storybean2, int index, File file,
			String DESTINATION_PATH, String downUrl, Handler myhandler,
			String downName, String packag) throws IOException {
		int old = 0;
		int downloaded = 0;
		URL url = new URL(downUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// After createNewFile the file exists, so the first branch runs and requests bytes from
		// its current length, which is 0 after DownRunnable's delete.
		file.createNewFile();
		if (file.exists()) {
			downloaded = (int) file.length();
			connection.setRequestProperty("Range",
					"bytes=" + file.length() + "-");
		} else {
			file.createNewFile();
			connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
		}
		int x = 0;
		// May be -1 when the server sends no length; the percentages then come out negative and no
		// progress line prints.
		int nSize = connection.getContentLength();
		BufferedInputStream in = new BufferedInputStream(
				connection.getInputStream());
		System.out.println();
		FileOutputStream fos = new FileOutputStream(DESTINATION_PATH);
		BufferedOutputStream bout = new BufferedOutputStream(fos, 1024);
		byte[] data = new byte[1024];
		try {
			// Copies in 1024-byte chunks until read returns -1.
			while ((x = in.read(data, 0, 1024)) >= 0) {
				bout.write(data, 0, x);
				downloaded += x;
				// Percent of nSize; e.g. 512000 of 1024000 bytes gives 50. A line prints only when
				// the value rises by at least one point.
				int cur = (int) (((float) downloaded / ((float) nSize)) * 100);
				if (cur >= old + 1) {
					old = cur;
					System.out.println("down percent:" + cur);
				}
			}
			bout.flush();
		} finally {
			bout.close();
			fos.flush();
			fos.close();
			in.close();
			connection.disconnect();
		}
		System.out.println("install--" + file.getAbsolutePath());
		install(file.getAbsolutePath());
	}

	private static void install(String filepath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + filepath),
				"application/vnd.android.package-archive");
		if (ZenriRio.mContext != null)
			ZenriRio.mContext.startActivity(i);
	}
	/**
	 * Fetched from the shared context on first use and reused afterwards.
	 */
	private static Vibrator vibrator;
	public static void vibrate() throws Exception
	{
		if(vibrator==null)
		{
			if(ZenriRio.mContext!=null)
			{
				vibrator=(Vibrator)ZenriRio.mContext.getSystemService(Context.VIBRATOR_SERVICE);
			}
			else
			{
				// Throws only when no context is set and no vibrator is cached yet.
				throw new Exception("ZenriRio.mContext==null");
			}
		}
		// Off/on durations in milliseconds: wait 100, vibrate 400, wait 100, vibrate 400. A repeat
		// index of -1 plays the pattern once.
		long[] pattern = { 100, 400, 100, 400 };
		vibrator.vibrate(pattern, -1);
	}
	
	public static boolean isNetworkable()
	{
		NetWorkType networktype=CheckNetWorkType(ZenriRio.mContext);
		return networktype==NetWorkType.Mobile||networktype==NetWorkType.Wifi;
	}
	
	public static boolean isEnableWifi()
	{
		NetWorkType networktype=CheckNetWorkType(ZenriRio.mContext);
		return networktype==NetWorkType.Wifi;
	}
	
	public static boolean isEnable3g()
	{
		NetWorkType networktype=CheckNetWorkType(ZenriRio.mContext);
		return networktype==NetWorkType.Mobile;
	}
	
	/**
	 * Any exception, such as from a null context, yields NoNetWork instead of propagating.
	 */
	private static NetWorkType CheckNetWorkType(Context context) {
		NetWorkType netWorkType = NetWorkType.NoNetWork;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfoActivity = connectivityManager
					.getActiveNetworkInfo();

			// A missing or unavailable active network gives NoNetWork, as does any type other than
			// Wi-Fi or mobile.
			if (mobNetInfoActivity != null && mobNetInfoActivity.isAvailable()) {

				int netType = mobNetInfoActivity.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					netWorkType = NetWorkType.Wifi;
				} else if (netType == ConnectivityManager.TYPE_MOBILE) {
					netWorkType = NetWorkType.Mobile;
				} else {
					netWorkType = NetWorkType.NoNetWork;
				}
			} else {
				netWorkType = NetWorkType.NoNetWork;
			}
		} catch (Exception e) {
			netWorkType = NetWorkType.NoNetWork;
		}

		return netWorkType;
	}
}
