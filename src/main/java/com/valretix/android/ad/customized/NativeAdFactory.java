package com.valretix.android.ad.customized;

import android.util.Log;

import com.valretix.android.ad.AdConstants;
import com.valretix.android.ad.provider.ProviderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory class for create native ad instance.
 */
public final class NativeAdFactory {

	private static final String TAG = "ValretixNativeAdFactory";
	/**
	 * Package-visible because AdStartupThread iterates it directly. Neither list is locked here.
	 */
	static ArrayList<NativeAdItem> adItems = new ArrayList<NativeAdItem>();
	private static ArrayList<NativeAdCollection> collections = new ArrayList<NativeAdCollection>();

	private NativeAdFactory() {
	}

	/**
	 * Load native ad, this method perform asynchronous operation.
	 * 
	 * @param id
	 *            the id of the ads
	 * @param width
	 *            the width of the ads
	 * @param height
	 *            the height of the ads
	 * @param pageSize
	 *            the number of ads/groups you want
	 * @param requestListener
	 *            the callback interface
	 * @param adListener
	 *            the listener for ad callback
	 */
	public static void loadAds(String id, int width, int height,
			int pageSize, final AdRequestListener requestListener,
			NativeAdItem.NativeAdActionListener adListener) {
		NativeAdProvider provider = new NativeAdProvider(id, width, height,
				pageSize, true, requestListener, adListener);
		// Returns immediately. The provider's LoadTask runs on the ProviderManager executor.
		ProviderManager.getExecutor().execute(provider.new LoadTask());
	}

	/**
	 * Add ad item to cache.
	 * 
	 * @param item
	 *            the NativeAdItem object
	 */
	public static void addAdItem(NativeAdItem item) {
		// An item counts as a duplicate when both adId and clickType match. The first one cached
		// is kept and later ones are dropped.
		boolean contain = false;
		for (int i = 0; i < adItems.size(); i++) {
			NativeAdItem temp = adItems.get(i);
			if (item.adId.equals(temp.adId)
					&& item.clickType.equals(temp.clickType)) {
				contain = true;
				break;
			}
		}
		if (!contain) {
			adItems.add(item);
		}
	}

	/**
	 * Add ad collection to cache.
	 * 
	 * @param collection
	 *            the NativeAdCollection object
	 */
	public static void addCollection(NativeAdCollection collection) {
		// Collections are deduplicated by id alone, and the first one added wins.
		boolean contain = false;
		for (int i = 0; i < collections.size(); i++) {
			NativeAdCollection temp = collections.get(i);
			if (temp.id.equals(collection.id)) {
				contain = true;
				break;
			}
		}
		if (!contain) {
			collections.add(collection);
		}
	}

	/**
	 * Returns the first collection with this id, or null when the id is null or not cached.
	 */
	public static NativeAdCollection findCollection(String collectionId) {
		if (collectionId != null) {
			for (int i = 0; i < collections.size(); i++) {
				NativeAdCollection collection = collections.get(i);
				if (collectionId.equals(collection.id)) {
					return collection;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Matches on adId only, ignoring clickType, so when two cached items share an adId the earlier
	 * one is returned.
	 */
	public static NativeAdItem findAdItem(String adId) {
		if (null != adId) {
			for (int i = 0; i < adItems.size(); i++) {
				NativeAdItem item = adItems.get(i);
				if (adId.equals(item.adId)) {
					return item;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Returns an empty list when nothing matches, and null only for a null group.
	 */
	private static List<NativeAdItem> findItemsByGroup(String group) {
		if (null != group) {
			List<NativeAdItem> items = new ArrayList<NativeAdItem>();
			for (int i = 0; i < adItems.size(); i++) {
				NativeAdItem item = adItems.get(i);
				if (group.equals(item.groupId)) {
					items.add(item);
				}
			}
			return items;
		}
		return null;
	}

	private static boolean containsAdItem(NativeAdItem item) {
		boolean contain = false;
		for (int i = 0; i < adItems.size(); i++) {
			NativeAdItem temp = adItems.get(i);
			if (item.adId.equals(temp.adId)
					&& item.clickType.equals(temp.clickType)) {
				contain = true;
				break;
			}
		}
		return contain;
	}

	private static boolean containsCollection(NativeAdCollection collection) {
		boolean contain = false;
		for (int i = 0; i < collections.size(); i++) {
			NativeAdCollection temp = collections.get(i);
			if (temp.id.equals(collection.id)) {
				contain = true;
				break;
			}
		}
		return contain;
	}

	/**
	 * Refreshes the built templates of the items whose app is installed now.
	 */
	public static void refreshInstalled() {
		for (int i = 0; i < adItems.size(); i++) {
			adItems.get(i).refreshIfInstalled();
		}
	}

	/**
	 * Starts a new thread on every call.
	 */
	public static void startLoading() {
		new AdStartupThread().start();
	}

	/**
	 * Dispatches a download state callback to the callbacks of the items in
	 * the given group.
	 * 
	 * @param action
	 *            the callback type
	 * @param groupId
	 *            id of group
	 * @param originalMsg
	 *            the message passed to the callbacks on completion
	 */
	public static void dispatchDownloadAction(String action, String groupId,
			String originalMsg) {
		if (AdConstants.debugEnabled) {
			Log.d(TAG, "Download Action Callback:" + action);
		}
		List<NativeAdItem> findItems = findItemsByGroup(groupId);
		if (null != findItems && findItems.size() > 0) {
			for (NativeAdItem item : findItems) {
				if (item != null) {
					List<NativeAdItem.NativeAdCallback> callbackList = item.getCallbacks();
					for (NativeAdItem.NativeAdCallback callback : callbackList) {
						if (callback != null) {
							// start calls onAdShow, pause calls onAdClick, cancel calls
							// onAdInstall, completed calls onError with originalMsg, and exception
							// calls onAdClose. Through ViewActionCallback these become states 3,
							// 2, 2, 4 and 5. Unknown actions are only logged.
							if (action.equals("ss_cb_start")) {
								callback.onAdShow();
							} else if (action
									.equals("ss_cb_pause")) {
								callback.onAdClick();
							} else if (action
									.equals("ss_cb_cancel")) {
								callback.onAdInstall();
							} else if (action
									.equals("ss_cb_completed")) {
								callback.onError(originalMsg);
							} else if (action
									.equals("ss_cb_exception")) {
								callback.onAdClose();
							} else {
								Log.w(TAG, "action:" + action + " not support");
							}
						}
					}
				}
			}
		}
	}

}
