/*
 * Runs one process-wide download service. It keeps live tasks in a map keyed by md5, or by URL
 * when no md5 is given, and mirrors them in DownloadRecords. start() loads the records and
 * settings, registers the cancel, control and media receivers, and restarts every stored download.
 * Requests come in through enqueueDownload, which either installs a ready cached APK or creates or
 * updates a record and starts a DownloadTask on its own thread. Task callbacks are posted to the
 * main looper, where they update the notifications (one per key, using the key's hashCode as the
 * id) and broadcast callback intents.
 */
package com.valretix.android.service.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.android.ad.AdDataStore;
import com.valretix.android.ad.AdUtils;
import com.valretix.android.service.DownloadRecords;
import com.valretix.android.service.ServiceConfig;
import com.valretix.android.service.ServicePlugin;
import com.valretix.android.service.analysis.AdAnalysis;
import com.valretix.android.service.notice.NoticeManager;
import com.valretix.lib.util.DisplayUtils;
import com.valretix.lib.util.StatisticsTask;
import com.valretix.lib.internal.PluginConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadManager implements ProgressListener {

	/**
	 * Notification states passed to showNotification. Any other value makes it post nothing.
	 */
	static final int NOTIFY_PROGRESS = 1;
	static final int NOTIFY_PAUSED = 2;
	static final int NOTIFY_COMPLETE = 3;

	private static final String LOG_TAG = "DownloadManager";
	private static DownloadManager instance;
	/**
	 * Live tasks by download key. The receivers read this map, and callers check it before
	 * startTask so that no second thread is started for the same key.
	 */
	HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	/**
	 * Bound to the main looper. Most listener callbacks and every toast are posted through it
	 * rather than run on the download thread.
	 */
	private Handler mainHandler;
	private static String PAUSE_ACTION = "ss_download_pause_action";
	private static String CONTINUE_ACTION = "ss_download_continue_action";

	private static String CANCEL_ACTION = "ss_download_cancel";
	private static String START_CALLBACK_ACTION = "ss_cb_start";
	private static String PAUSE_CALLBACK_ACTION = "ss_cb_pause";
	private static String CANCEL_CALLBACK_ACTION = "ss_cb_cancel";
	private static String COMPLETED_CALLBACK_ACTION = "ss_cb_completed";
	private static String EXCEPTION_CALLBACK_ACTION = "ss_cb_exception";

	Context context;

	NotificationManager notificationManager;

	NoticeManager noticeManager;

	private BroadcastReceiver cancelReceiver;

	private BroadcastReceiver controlReceiver;

	private BroadcastReceiver mediaReceiver;

	/**
	 * Makes start() run its setup once until stop() clears it.
	 */
	private boolean started;

	/**
	 * Read from the "download_origin_tips" entry of the service config file. When true,
	 * notification titles gain the source app's name. Defaults to false.
	 */
	private boolean showSource;

	/**
	 * Null until start() or setConfig() provides it. Pause requests are dropped while it is null
	 * or disabled, and it selects the progress text template.
	 */
	DownloadRecords.Settings config;


	/**
	 * The application context is stored, but the notification service is fetched from the context
	 * that was passed in.
	 */
	private DownloadManager(Context context) {
		super();
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.context = context.getApplicationContext();
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    PluginConfig store = PluginConfig.getInstance(context);
	    String filePath = "valretix/service/service_config.txt";
	    store.load(filePath);
	    String showSourceValue = store.getString(filePath, "download_origin_tips");
	    // An empty or missing value leaves showSource false. parseBoolean returns true only for
	    // "true", in any case.
	    if(showSourceValue != null && !"".equals(showSourceValue)){
	    	showSource = Boolean.parseBoolean(showSourceValue);
	    }
	}
	
	/**
	 * Only the first caller's context builds the instance; contexts passed in later calls are
	 * ignored.
	 */
	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}
	
	/**
	 * Records must be initialised before the settings and resumeTasks read them. The receivers are
	 * registered before tasks resume, so the notifications those tasks post can already be paused
	 * or cancelled.
	 */
	public final void start(){
		if(!started){
			started = true;
			AdUtils.init(ServiceConfig.serviceModule);
			runStatistics(-1);
			DownloadRecords.init(context);
			this.config = DownloadRecords.getSettings();
			this.registerCancelReceiver();
			this.registerControlReceiver();
			this.registerMediaReceiver();
			this.initNotice(context);
			this.resumeTasks();
		}
	}
	
	/**
	 * A null argument keeps the current settings.
	 */
	public final void setConfig(DownloadRecords.Settings config){
		if(config != null){
			this.config = config;
		}
	}
	
	/**
	 * Only unregisters the receivers and resets the flag. Running tasks and the task map are left
	 * as they are, and nulling the fields lets a later start() register again.
	 */
	public final void stop(){
		if(this.cancelReceiver != null){
			this.context.unregisterReceiver(this.cancelReceiver);
		}
		if(this.controlReceiver != null){
			this.context.unregisterReceiver(this.controlReceiver);
		}
		if(this.mediaReceiver != null){
			this.context.unregisterReceiver(this.mediaReceiver);
		}
		this.cancelReceiver = this.controlReceiver = this.mediaReceiver = null;
		this.started = false;
	}
	
	private void initNotice(Context context){
		if(noticeManager == null){
			noticeManager = NoticeManager.getInstance(context);
		}
		noticeManager.refresh();
	}
	
	/**
	 * Starts a task for every stored record whose md5 has no live task, whatever state the record
	 * is in.
	 */
	private void resumeTasks(){
		ArrayList<DownloadRecords.DownloadRecord> records = 
				DownloadRecords.getAll();
		if(records != null && records.size() > 0){
			final int size = records.size();
			DownloadRecords.DownloadRecord item;
			for(int i = 0; i < size; i++){
				item = records.get(i);
				if(!this.tasks.containsKey(item.md5)){
					this.startTask(item.md5);
				}
			}
		}
	}
	
	// the request type passed in is not used; the task is always created with type 20
	private static void runStatistics(int reqType){
		StatisticsTask task = new StatisticsTask(ServiceConfig.serviceModule, 20);
		task.execute();
	}

	/**
	 * The download type defaults to 1 and the statistics type to -1. When no name is given, it is
	 * derived from the URL.
	 */
	public final void startDownloadFromIntent(Intent intent) {
		final int downloadType = intent.getIntExtra("download_type", 1);
		String downName = intent.getStringExtra("download_name");
		String downURL = intent.getStringExtra("download_url");
		final int reqType = intent.getIntExtra("download_statistics_type", -1);
		final String pkgName = intent.getStringExtra("download_package");
		final String md5 = intent.getStringExtra("download_md5");
		final String extras = intent.getStringExtra("download_extras");
		if (downName == null) {
			downName = AdDataStore.Maths.getFileName(downURL);
		}
		this.enqueueDownload(downName, downURL, pkgName, reqType, downloadType, md5, extras);
	}

	/**
	 * Acts only when a network is connected and of Wi-Fi type; other connected types just log. On
	 * Wi-Fi, records in state 2 are restarted unless their package is already installed.
	 */
	public final void onNetworkChanged(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context 
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
			final boolean wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
			if (wifi) {
				ArrayList<DownloadRecords.DownloadRecord> records = 
						DownloadRecords.getByState(2);
				if(records != null && records.size() > 0){
					DownloadRecords.DownloadRecord item;
					final int size = records.size();
					for(int i = 0; i < size; i++){
						item = records.get(i);
						if(DisplayUtils.isAppInstalled(this.context, item.packageName)){
							Log.d(LOG_TAG, item.packageName + " has already installed");
						}else{
							// Falls back to the URL as the key, the same rule enqueueDownload
							// uses, so that the containsKey check matches tasks created there.
							if(item.md5 == null || "".equals(item.md5)){
								item.md5 = item.url;
							}
							if(!this.tasks.containsKey(item.md5)){
								startTask(item.md5);
							}
						}
					}
				}
			} else {
				if(ServiceConfig.debugEnabled){
					Log.d(LOG_TAG, "network change to wifi ");
				}
			}

		}
	}
	
	private void registerCancelReceiver(){
		if (cancelReceiver == null) {
			cancelReceiver = new DownloadCancelReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(CANCEL_ACTION);
			context.registerReceiver(cancelReceiver, filter);
		}
	}
	
	private void registerControlReceiver(){
		if (controlReceiver == null) {
			controlReceiver = new DownloadControlReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(CONTINUE_ACTION);
			filter.addAction(PAUSE_ACTION);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This scheme string must equal the one passed to Uri.fromParts in the pause and
			// continue intents; otherwise notification taps never reach the control receiver.
			filter.addDataScheme("download://");
			context.registerReceiver(controlReceiver, filter);
		}
	}
	
	private void registerMediaReceiver(){
		if (mediaReceiver == null) {
			mediaReceiver = new MediaStateReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_EJECT);
			// Media broadcasts carry a file: URI, and a filter without this scheme would not match
			// them.
			filter.addDataScheme("file");
			context.registerReceiver(mediaReceiver, filter);
		}
	}
	
	/**
	 * A new task and thread are created on every call, and an existing map entry for the key is
	 * replaced. Connect and socket timeouts are 10 s each. Notifications are enabled only when a
	 * record exists with downloadType 1; otherwise the task runs without a visible notification.
	 */
	final void startTask(final String md5) {
		DownloadTask task = new DownloadTask(md5);
		final int CONNECTION_TIMEOUT = 10000; // ms
		final int SO_TIMEOUT = 10000; // ms
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		task.httpClient = new DefaultHttpClient(httpParams);
		task.listener = this;
		DownloadRecords.DownloadRecord item = DownloadRecords.getByMd5(md5);
		if (item != null) {
			if(item.downloadType == 1){
				task.notifyEnabled = true;
			}
		}
		new Thread(task).start();
		this.tasks.put(new StringBuilder(String.valueOf(md5)).toString(),
				task);
	}

	/**
	 * Uses a cached file when possible, then routes by whether a task is live and whether a record
	 * exists. Example: with md5 "" and URL u, the key is u. If u has a live task and a record, the
	 * type can only move from background to foreground (1), and a toast is shown. A live task
	 * without a record gets a new record and a restarted task. With no live task, the record is
	 * inserted or updated; if its stored path already holds a ready APK, it is installed when the
	 * type is 1 and no download starts.
	 */
	public final void enqueueDownload(String downName, String downURL, 
			String pkgName, final int reqType, final int downloadType, final String md5, final String extras) {
		if (TextUtils.isEmpty(downURL)) {
			Log.w(LOG_TAG, "url is invalid!");
			return;
		}
		AdUtils.init(ServiceConfig.downloadModule);
		DownloadRecords.init(this.context.getApplicationContext());
		final String cachePath = AdDataStore.Maths.getCachePath(downURL);
		// A cached APK that passes the readiness check ends the request with event 26, whether or
		// not it was installed. A cached file that fails the check is deleted so the download
		// starts fresh.
		if (AdDataStore.Maths.isCached(downURL)) {
			if (DisplayUtils.isApkReady(context, cachePath)) {
				if (downloadType == 1) {
					File file = new File(cachePath);
					DisplayUtils.installApk(context, file);
				}else{
					if(ServiceConfig.debugEnabled){
						Log.d(LOG_TAG, cachePath + " exsit and ad.downloadType == 0,so don't install !");
					}
				}
				AdAnalysis.getInstance(null).reportEvent(26, extras);
				return;
			} else {
				new File(cachePath).delete();
			}
		} else {
			if(ServiceConfig.debugEnabled){
				Log.d(LOG_TAG, "Don't exist " + cachePath + " on sdcard");
			}
		}
		String downloadMd5;
		if (md5 == null || "".equals(md5)) {
			downloadMd5 = downURL;
		} else {
			downloadMd5 = md5;
		}
		DownloadTask task = this.tasks.get(downloadMd5);
		DownloadRecords.DownloadRecord item = null;
		if (task != null) {
			item = DownloadRecords.getByMd5(downloadMd5);
			if (item != null) {
				// Only a change to type 1 is applied to a running task. A request for type 0 while
				// a foreground download runs just shows the "downloading" toast.
				if(downloadType != item.downloadType){
					if(downloadType == 1){
						task.notifyEnabled = true;
						item.downloadType = downloadType;
						DownloadRecords.updateType(downloadType, downloadMd5);
						this.postMessage(new StringBuilder(String.valueOf(
								ServicePlugin.getInstance().getString(
										"download_start_download"))).append(
								downName).append("....").toString());
						if(ServiceConfig.debugEnabled){
							Log.d(LOG_TAG, " 这条记录已经在下载。将后台变为前台");
						}
					}else{
						if(ServiceConfig.debugEnabled){
							Log.d(LOG_TAG, " 这条记录已经在下载。不能将前台变为后台");
						}
						this.postMessage(new StringBuilder(String.valueOf(
								downName)).append(
								ServicePlugin.getInstance().getString(
										"download_downloading"))
								.append("....").toString());
					}
				}else{
					this.postMessage(new StringBuilder(String.valueOf(
							downName)).append(
							ServicePlugin.getInstance().getString(
									"download_downloading")).append("....") 
							.toString());
					if(ServiceConfig.debugEnabled){
						Log.d(LOG_TAG, " 这条记录已经在下载。不做任何操作");
					}
				}
				// Extras are replaced only when a non-null value differs from the stored one.
				if (extras != null && !extras.equals(item.extras)) {
					DownloadRecords.updateExtras(downloadMd5, extras);
				}
			} else {
				DownloadRecords.insert(downloadMd5, pkgName, downURL, downName, downloadType, extras);
				this.postMessage(new StringBuilder(String.valueOf(ServicePlugin.getInstance()
						.getString("download_start_download"))).append(downName)
						.append("....").toString());
				this.startTask(downloadMd5);
			}
		} else {
			if(ServiceConfig.debugEnabled){
				Log.d(LOG_TAG, "md5:(" + downloadMd5 + ") don't exist in memory");
			}
			item = DownloadRecords.getByMd5(downloadMd5);
			if (item == null) {
				DownloadRecords.insert(downloadMd5, pkgName,
						downURL, downName, downloadType, extras);
				if(ServiceConfig.debugEnabled){
					Log.d(LOG_TAG, "don't exist md5(" + downloadMd5 + ") on DB");
				}
			} else {
				item.downloadType = downloadType;
				DownloadRecords.updateType(downloadType, downloadMd5);
				if(ServiceConfig.debugEnabled){
					Log.d(LOG_TAG, "md5(" + downloadMd5 + ") exist on DB");
				}
				if (extras != null && !extras.equals(item.extras)) {
					DownloadRecords.updateExtras(downloadMd5, extras);
				}
				String path = item.path;
				if (DisplayUtils.isApkReady(context, path)) {
					if (downloadType == 1) {
						File file = new File(path);
						DisplayUtils.installApk(context, file);
					}else{
						if(ServiceConfig.debugEnabled){
							Log.w(LOG_TAG, path + " exsit and ad.downloadType == 0,so don't install !");
						}
					}
					return;
				}
			}
			// Only foreground requests show the "start download" toast. Background ones start
			// silently.
			if (downloadType == 1) {
				this.postMessage(new StringBuilder(String.valueOf(ServicePlugin.getInstance()
						.getString("download_start_download"))).append(downName)
						.append("....").toString());
			}
			this.startTask(downloadMd5);
		}
	}

	/**
	 * The task is looked up by the record's md5, so a key with no record does nothing. With no
	 * live task, notifyTask returns without posting anything.
	 */
	final void pauseTask(final String md5) {
		DownloadRecords.DownloadRecord item = DownloadRecords.getByMd5(md5);
		DownloadTask task = null;
		if (item != null) {
			task = this.tasks.get(item.md5);
			if (task != null) {
				task.requestPause();
			}
			this.notifyTask(task, NOTIFY_PAUSED);
		}
	}

	/**
	 * Broadcasts a download callback whose extras always include "md5". Path and adid are added
	 * only when they are non-null.
	 */
	final void sendCallback(final String action, final String downloadMd5,
			final String path, final String adid) {
		Intent intent = new Intent(action);
		Bundle bundle = new Bundle();
		bundle.putString("md5", downloadMd5);
		if (path != null) {
			bundle.putString("path", path);
		}
		if (adid != null) {
			bundle.putString("adid", adid);
		}
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	@Override
	public final void onDownloadStart(final DownloadTask task) {
		if(ServiceConfig.debugEnabled){
			Log.d(LOG_TAG, "onDownloadStart--->" + task.taskId);
		}
		mainHandler.post(new StartCallbackTask(this, task));
	}

	/**
	 * These callbacks arrive from the download thread and are handed to the main looper, where the
	 * posted runnables do the work.
	 */
	@Override
	public final void onDownloadPause(final DownloadTask task) {
		mainHandler.post(new PauseTask(this, task));
	}

	@Override
	public final void onDownloadException(final DownloadTask task) {
		mainHandler.post(new ExceptionTask(this, task));
	}

	@Override
	public final void onDownloadComplete(final DownloadTask task) {
		mainHandler.post(new CompleteTask(this, task));
	}

	/**
	 * Unlike the other callbacks, cancellation is handled on the calling thread. It removes the
	 * task, clears its notification using the same hashCode id that showNotification uses, and
	 * broadcasts a cancel callback only when a record exists.
	 */
	@Override
	public final void onDownloadCancel(final DownloadTask task) {
		if(ServiceConfig.debugEnabled){
			Log.w(LOG_TAG, "onDownloadCancel-->" + task.taskId);
		}
		this.tasks.remove(task.taskId);
		this.notificationManager.cancel(task.taskId.hashCode());
		DownloadRecords.DownloadRecord item = DownloadRecords
				.getByMd5(task.taskId);
		if (item != null) {
			this.sendCallback(CANCEL_CALLBACK_ACTION, item.md5, null,item.adid);
		}
	}

	@Override
	public final void onDownloadProgress(final DownloadTask task) {
		mainHandler.post(new ProgressTask(this, task));
	}

	void postMessage(final String msg) {
		mainHandler.post(new ToastTask(this, msg));
	}

	/**
	 * Uri.fromParts puts the md5 in the URI fragment, which is where the control receiver reads
	 * it. The "download_md5" and "process" extras are not read by that receiver.
	 */
	private PendingIntent createPauseIntent(final String downloadMd5,
			final float progress) {
		Intent intent = new Intent(PAUSE_ACTION);
		intent.putExtra("download_md5", downloadMd5);
		intent.putExtra("process", progress);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		Uri uri = Uri.fromParts("download://", "id", (downloadMd5 + ""));
		intent.setData(uri);
		return PendingIntent.getBroadcast(context.getApplicationContext(), 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
	}

	private PendingIntent createContinueIntent(final String downloadMd5,
			final String name, final long downloadTime) {
		Intent intent = new Intent(CONTINUE_ACTION);
		intent.putExtra("download_md5", downloadMd5);
		intent.putExtra("download_name", name);
		intent.putExtra("download_time", downloadTime);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		Uri uri = Uri.fromParts("download://", "id", (downloadMd5 + ""));
		intent.setData(uri);
		return PendingIntent.getBroadcast(context.getApplicationContext(), 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
	}

	/**
	 * ACTION_VIEW with the APK MIME type opens the package installer. FLAG_ACTIVITY_NEW_TASK is
	 * required to start an activity from a non-activity context.
	 */
	private PendingIntent createInstallIntent(final String path) {
		Uri uri = Uri.fromFile(new File(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return PendingIntent.getActivity(context.getApplicationContext(), 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
	}

	/**
	 * Tasks with notifications disabled have any existing notification removed instead of updated.
	 */
	final void notifyTask(final DownloadTask task, final int stateType) {
		if (task == null || task.info == null) {
			return;
		}
		if (!task.notifyEnabled) {
			this.notificationManager.cancel(task.taskId.hashCode());
		} else {
			this.showNotification(stateType, task.taskId, task.info.time,
					task.getProgress(), task.info.name, task.info.path,
					task.info.extras);
		}
	}

	/**
	 * Builds the paused notice from the stored record at zero progress, so it works when there is
	 * no live task.
	 */
	final void showContinueNotice(final int stateType, final String md5) {
		DownloadRecords.DownloadRecord item = DownloadRecords.getByMd5(md5);
		if (item != null) {
			this.showNotification(NOTIFY_PAUSED, item.md5, item.time, 0f,
					item.name, item.path, item.extras);
		}
	}

	/**
	 * The id is the download key's hashCode, so progress, paused and complete states replace one
	 * another in a single notification. Progress and paused notices are insistent. The complete
	 * notice auto-cancels and opens the installer for the path.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(final int stateType, final String downloadMd5,
			final long time, final float progress, final String name,
			final String path, final String extras) {
		Notification notice = new Notification();
		notice.icon = android.R.drawable.stat_sys_download;
		notice.when = time;
		String channelPkg = null;
		try {
			// Null extras are parsed as "{}". Malformed JSON is only logged, which leaves
			// channelPkg null, and the local app's name is used instead.
			JSONObject json = new JSONObject(extras != null ? extras : "{}");
			if(json.has("gpkg")){
				channelPkg = json.getString("gpkg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String source = null;
		if(channelPkg != null){
			source = DisplayUtils.getAppName(channelPkg, context);
		}else{
			source = DisplayUtils.getLocalAppName(context);
		}
		String contentTitle = name;
		if(showSource){
			contentTitle = new StringBuilder(String.valueOf(name)).append("  (来自: ")
					.append(source).append(")").toString();
		}
		String summary = null;
		// Enabled settings choose the "download_already_download" template, and anything else
		// "download_already_download_2". Both receive the progress as a percent string.
		if(config != null && config.enabled){
		  summary = String.format(ServicePlugin.getInstance().getString("download_already_download"),
				  AdDataStore.Maths.toPercent(progress) + "%"); 
		}else{
		  summary = String.format(ServicePlugin.getInstance().getString("download_already_download_2"),
				  AdDataStore.Maths.toPercent(progress) + "%"); 
		}
		if (stateType == NOTIFY_PROGRESS) {
			notice.flags |= Notification.FLAG_INSISTENT;
			notice.setLatestEventInfo(context, contentTitle, summary,
					this.createPauseIntent(downloadMd5, progress));
			this.notificationManager.notify(downloadMd5.hashCode(), notice);
		} else if (stateType == NOTIFY_PAUSED) {
			notice.flags |= Notification.FLAG_INSISTENT;
			summary = ServicePlugin.getInstance().getString(
					"download_click_continue");
			notice.setLatestEventInfo(context, contentTitle, summary,
					this.createContinueIntent(downloadMd5, name, time));
			this.notificationManager.notify(downloadMd5.hashCode(), notice);
		} else if (stateType == NOTIFY_COMPLETE) {
			notice.flags |= Notification.FLAG_AUTO_CANCEL;
			contentTitle = new StringBuilder(String.valueOf(contentTitle)).append(
					ServicePlugin.getInstance().getString("download_complete"))
					.toString();
			summary = ServicePlugin.getInstance().getString(
					"download_click_install");
			notice.setLatestEventInfo(context, contentTitle, summary,
					this.createInstallIntent(path));
			this.notificationManager.notify(downloadMd5.hashCode(), notice);
		}
	}

	public final void onPackageAdded(final Intent intent) {
		if(ServiceConfig.debugEnabled){
			Log.d(LOG_TAG, "package added");
		}
		// The data string has the form "package:com.example", so removing the prefix leaves the
		// bare package name used to find the record.
		String pkgName = intent.getDataString().replace("package:", "");
		DownloadRecords.DownloadRecord item = DownloadRecords
				.getByPackage(pkgName);
		if (item != null) {
			// An install that matches a record reports event 10 and clears that download's
			// notification.
			AdAnalysis.getInstance(null).reportEvent(10, item.extras);
			this.notificationManager.cancel(item.md5.hashCode());
		}else{
			if(ServiceConfig.debugEnabled){
				Log.d(LOG_TAG, "package:" + pkgName + " don't exist in download table");
			}
		}
		runStatistics(-1);
	}
}
