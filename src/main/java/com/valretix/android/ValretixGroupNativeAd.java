package com.valretix.android;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

/**
 * 媒体间（原生）广告组
 *
 */
public class ValretixGroupNativeAd {

	
	/**
	 * 所有素材
	 */
	public ArrayList<ValretixNativeAd> nativeads;
	
	/**
	 * 媒体间广告组ID
	 */
	public String id;
	
	/**
	 * 获取所有素材
	 * @return array
	 */
	public ArrayList<ValretixNativeAd> getNativeAds () {
		// Returns the live list, not a copy, so changes by the caller show up in this group.
		return nativeads;
	}
	
	/**
	 * 获取素材模板view
	 * 
	 * @param context   Activity Context
	 * @return          广告view
	 */
	public View getTemplateGroupNativeView(Activity context) {
		// The view is looked up by the group id, so id must be set first.
		return ValretixAd.createTemplateGroupNativeView(context, id);
	}
	
}
