/*
 * Banner back end that initializes its ad SDK with the shared context, cast to an Activity, and an
 * app key, then stores the block id. showAD builds one banner per container from that block id, so
 * Init must succeed first. hideAD removes the banner it recorded.
 */
package com.zenririo.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.android.ValretixAd;
import com.zenririo.ad.model.TinMoblieADInit;
import com.zenririo.common.ZenriRio;

import java.util.Hashtable;

public class Valretix extends AdBase
{
	Hashtable<View, View> map=new Hashtable<View, View>();
	/**
	 * Static, so it is set by the latest successful Init and shared by every instance.
	 */
	private static String blockId;
	
	@Override
	public boolean Init(TinMoblieADInit init)
	{
		// Returns false before touching the SDK if the context, the init object, its key or its
		// block id is null.
		if(ZenriRio.mContext==null||init==null||init.getmAPPKEY()==null||init.getmBlockId()==null)
		{
			return false;
		}
		
		blockId=init.getmBlockId();
		// The cast throws ClassCastException unless the shared context is an Activity. The finish
		// callback is empty, so true is returned without waiting for the SDK to finish.
		ValretixAd.initialize((Activity)ZenriRio.mContext, init.getmAPPKEY(), new ValretixAd.InitializeListener()
		{
			@Override
			public void onInitializeFinish()
			{
			}
		});
		return true;
	}
	
	@Override
	public void showAD(ViewGroup viewgroup)
	{
		// Repeated calls for one container are ignored. Ready, failure and action events arrive
		// but trigger nothing.
		if(!map.containsKey(viewgroup))
		{
			View adView = ValretixAd.generateBannerView((Activity)ZenriRio.mContext, blockId, new ValretixAd.BannerAdEventListener()
			{
				@Override
				public void onAdReady()
				{
				}
				
				@Override
				public void onAdFailed()
				{
				}
				
				@Override
				public void onAdActionCallback(String s)
				{
				}
			});
			
			viewgroup.addView(adView);
			map.put(viewgroup, adView);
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
