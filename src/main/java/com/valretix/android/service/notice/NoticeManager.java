/*
 * Keeps one entry per md5 in private shared preferences, with the value package|path. refresh
 * walks every entry: one whose package is installed, whose file is gone or whose value lacks the
 * separator is removed and its notification cancelled, and each other entry gets an install
 * reminder. The notification id is md5.hashCode(), so refreshing again replaces the same reminder
 * instead of adding one.
 */
package com.valretix.android.service.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.valretix.android.service.ServicePlugin;
import com.valretix.lib.util.DisplayUtils;

import java.io.File;
import java.util.Map;

/**
 * Remembers downloaded packages that are not installed yet; refresh() forgets the installed or
 * deleted ones and shows an install reminder for the others.
 */
public class NoticeManager {
	private static NoticeManager instance;
	private final Context context;
	private final SharedPreferences prefs;

	private NoticeManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.prefs = this.context.getSharedPreferences("valretix_notice", Context.MODE_PRIVATE);
	}

	public static synchronized NoticeManager getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeManager(context);
		}
		return instance;
	}

	public void notifyDownloaded(String md5, String packageName, String path) {
		// Replaces any earlier entry for the same md5; apply writes in the background.
		prefs.edit().putString(md5, packageName + "|" + path).apply();
	}

	public void refresh() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			String md5 = entry.getKey();
			// Split with limit 2, so a path containing | stays whole; for pkg|/a/b.apk value[0] is
			// pkg and value[1] is /a/b.apk.
			String[] value = String.valueOf(entry.getValue()).split("\\|", 2);
			if (value.length < 2 || DisplayUtils.isAppInstalled(context, value[0]) || !new File(value[1]).isFile()) {
				editor.remove(md5);
				nm.cancel(md5.hashCode());
			} else {
				nm.notify(md5.hashCode(), buildReminder(value[1]));
			}
		}
		// Removals are committed once after the loop; the editor is separate from the map being
		// iterated.
		editor.apply();
	}

	@SuppressWarnings("deprecation")
	private Notification buildReminder(String path) {
		// The intent views the file as an APK; the path's hash is the request code, so each path
		// gets its own PendingIntent.
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		ServicePlugin plugin = ServicePlugin.getInstance();
		return new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(new File(path).getName() + " " + plugin.getString("download_complete"))
				.setContentText(plugin.getString("download_click_install"))
				.setContentIntent(PendingIntent.getActivity(context, path.hashCode(), install, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build();
	}
}
