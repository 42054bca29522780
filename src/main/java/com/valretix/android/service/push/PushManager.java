/*
 * Lazily starts one worker thread with a Handler; each push call posts a job that sends a
 * synchronous GET with the given keys to the ads/notembedded endpoint and shows the result if it
 * is a String. show takes the first object of the JSON array and posts a notification that opens
 * its product_url. Jobs run one after another on that thread, and no method here quits it.
 */
package com.valretix.android.service.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.valretix.lib.config.LibConfig;
import com.valretix.lib.internal.NetworkClient;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Push requests of the games: fetches an ad of the block from the ad server on a worker thread and
 * shows it as a notification that opens the product's url.
 */
public class PushManager {
	private static PushManager instance;
	private final Context context;
	private HandlerThread thread;
	private Handler handler;

	private PushManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PushManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushManager(context);
		}
		return instance;
	}

	/**
	 * Synchronized so concurrent calls create only one thread; later calls do nothing.
	 */
	public synchronized void start() {
		if (thread == null) {
			thread = new HandlerThread("push_thread");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}

	public void push(final int subType, final String bid, final String gpkg, final String channelId,
			final String consumerKey) {
		// Called first so handler is set before the job is posted.
		start();
		handler.post(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("appkey", consumerKey);
				params.put("subtype", subType);
				params.put("channel_id", channelId);
				params.put("block_id", bid);
				params.put("gpkg", gpkg);
				// Blocks the worker thread until it returns; a result that is not a String means
				// no notification.
				Object result = NetworkClient.requestSync("GET", LibConfig.serverUrl + "ads/notembedded",
						params, 0, String.class, null);
				if (result instanceof String) {
					show((String) result);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void show(String body) {
		JSONObject product;
		// A body that is not a JSON array, or an empty array, gives null; entries after the first
		// are ignored.
		try {
			JSONArray products = new JSONArray(body);
			product = products.length() > 0 ? products.getJSONObject(0) : null;
		} catch (Exception e) {
			product = null;
		}
		// optString returns an empty string for a missing product_url, so such a product shows
		// nothing.
		if (product == null || product.optString("product_url").length() == 0) {
			return;
		}
		String url = product.optString("product_url");
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_more)
				.setContentTitle(product.optString("product_name"))
				.setContentText(product.optString("product_desc"))
				.setContentIntent(PendingIntent.getActivity(context, url.hashCode(), open, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the url's hash, so a second push for the same url replaces the earlier
		// notification.
		nm.notify(url.hashCode(), notification);
	}
}
