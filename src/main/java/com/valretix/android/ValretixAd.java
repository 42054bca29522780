/*
 * Forwards static calls to the AdPlugin singleton. initialize starts the ServiceManager and then
 * the plugin for the app key before it reports finish. generateBannerView turns plugin result
 * messages into listener events. The native view calls take an id that handleNativeClick,
 * attachNativeView, detachNativeView and setNativeDownloadListener also take.
 */
package com.valretix.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.android.ad.AdPlugin;
import com.valretix.lib.plugin.PluginResult;
import com.valretix.lib.plugin.PluginResultListener;
import com.valretix.lib.plugin.ServiceManager;

/**
 * The SDK's public entry: static calls handed to AdPlugin.
 */
public final class ValretixAd {

	public interface InitializeListener {
		void onInitializeFinish();
	}

	public interface BannerAdEventListener {
		void onAdReady();

		void onAdFailed();

		void onAdActionCallback(String action);
	}

	/**
	 * Marks action messages; the text after it is the action given to onAdActionCallback.
	 */
	private static final String ACTION_PREFIX = "onAdActionCallback|";

	/** Starts the plugins (and with them the service), then the ad plugin for this app key. */
	public static void initialize(Activity activity, String appKey, InitializeListener listener) {
		ServiceManager.getInstance(activity.getApplicationContext()).init();
		AdPlugin.getInstance().initialize(activity, appKey);
		if (listener != null) {
			// The listener is called synchronously, right after both init calls have returned.
			listener.onInitializeFinish();
		}
	}

	public static View generateBannerView(Activity activity, String blockId, final BannerAdEventListener listener) {
		return AdPlugin.getInstance().generateBannerView(activity, blockId, new PluginResultListener() {
			@Override
			public void onHandlePluginResult(PluginResult result) {
				// Messages map to events: an empty message means ready and "onAdFailed" means
				// failed. "onAdActionCallback|open" gives the action "open". Any other text, a
				// null message or a null listener is dropped.
				String message = result.getMessage();
				if (listener == null || message == null) {
					return;
				}
				if (message.length() == 0) {
					listener.onAdReady();
				} else if (message.equals("onAdFailed")) {
					listener.onAdFailed();
				} else if (message.startsWith(ACTION_PREFIX)) {
					listener.onAdActionCallback(message.substring(ACTION_PREFIX.length()));
				}
			}
		});
	}

	public static View createTemplateNativeView(Activity activity, String id) {
		return AdPlugin.getInstance().getTemplateNativeView(activity, id);
	}

	public static View createTextTemplateNativeView(Activity activity, String id) {
		return AdPlugin.getInstance().getTextTemplateNativeView(activity, id);
	}

	public static View createTemplateGroupNativeView(Activity activity, String groupId) {
		return AdPlugin.getInstance().getTemplateGroupNativeView(activity, groupId);
	}

	public static void handleNativeClick(String id) {
		AdPlugin.getInstance().handleNativeClick(id);
	}

	public static void attachNativeView(ViewGroup view, String id) {
		AdPlugin.getInstance().attachToView(view, id);
	}

	public static void detachNativeView(String id) {
		AdPlugin.getInstance().detachView(id);
	}

	public static void setNativeDownloadListener(String id, PluginResultListener listener) {
		AdPlugin.getInstance().setDownloadListener(id, listener);
	}
}
