/*
 * Abstract base for banner-ad back ends. getInstance creates one shared instance by reflection,
 * using the enum constant's name as a class name in this package. Callers then run Init once and
 * call showAD and hideAD for each container view.
 */
package com.zenririo.ad;

import android.view.ViewGroup;

import com.zenririo.ad.model.TinMoblieADInit;

public abstract class AdBase
{
	private static AdBase ad_switchPlatform=null;
	
	public static AdBase getInstance(ADPlatForm adplatform) throws Exception
	{
		// Only the first call picks the class. Later calls return that same instance, whatever
		// platform they pass.
		if(ad_switchPlatform==null)
		{
			// The enum name must equal a subclass name here; for example, Youmi loads
			// com.zenririo.ad.Youmi. Class.forName throws if no such class exists.
			Class<?> platformClass=Class.forName("com.zenririo.ad."+adplatform.toString());
			
			AdBase adbase=(AdBase)platformClass.newInstance();
			if(adbase!=null)
			{
				ad_switchPlatform=adbase;
			}
			else
			{
				throw new Exception("can't find class:com.zenririo.ad."+adplatform.toString());
			}
		}
		return ad_switchPlatform;
	}
	
	public enum ADPlatForm {
		Valretix, Domob, Youmi,BaiTong,
	}
	public abstract boolean Init(TinMoblieADInit tinadinit);
	public abstract void showAD(ViewGroup parent_viewgroup) throws Exception;
	public abstract void hideAD(ViewGroup parent_viewgroup);
}
