/*
 * Banner back end that initializes its ad SDK with the shared context. It adds at most one banner
 * view to each container and remembers it so hideAD can detach it.
 */
package com.zenririo.ad;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.ops.appunion.sdk.AppUnionSDK;
import com.baidu.ops.appunion.sdk.banner.BaiduBanner;
import com.zenririo.ad.model.TinMoblieADInit;
import com.zenririo.common.ZenriRio;

import java.util.Hashtable;

public class BaiTong extends AdBase
{
	/**
	 * Maps each container to the banner added to it. Hashtable rejects null keys, so a null
	 * container makes containsKey throw.
	 */
	Hashtable<View, View> map=new Hashtable<View, View>();
	@Override
	public boolean Init(TinMoblieADInit init)
	{
		// Fails without calling the SDK when the shared context is not yet set. The init argument
		// is never read.
		if(ZenriRio.mContext==null)
		{
			return false;
		}
		else
		{
			AppUnionSDK mAppUnionSDK = AppUnionSDK.getInstance(ZenriRio.mContext);
	        mAppUnionSDK.initSdk();
	        return true;
		}
	}
	
	@Override
	public void showAD(ViewGroup viewgroup)
	{
		// A second call for the same container does nothing, so repeated shows never stack
		// banners.
		if(!map.containsKey(viewgroup))
		{
			BaiduBanner adBanner = new BaiduBanner(ZenriRio.mContext);
			viewgroup.addView(adBanner);
			map.put(viewgroup, adBanner);
		}
		
	}

	@Override
	public void hideAD(ViewGroup viewgroup)
	{
		if(map.containsKey(viewgroup))
		{
			viewgroup.removeView(map.get(viewgroup));
			map.remove(viewgroup);
		}
	}
}
