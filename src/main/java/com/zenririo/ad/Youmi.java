/*
 * Banner back end whose Init passes the app id and key to the SDK manager and sets a flag. showAD
 * checks that flag and then creates a full-width banner for each container. Banners are tracked
 * per container so hideAD can detach them; listener events are only logged.
 */
package com.zenririo.ad;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zenririo.ad.model.TinMoblieADInit;
import com.zenririo.common.ZenriRio;

import java.util.HashMap;

import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;
import net.youmi.android.banner.AdViewListener;

public class Youmi extends AdBase {
	/**
	 * Set only by a successful Init; showAD throws while it is false.
	 */
	private boolean is_init = false;
	protected HashMap<View, View> map = new HashMap<View, View>();

	@Override
	public boolean Init(TinMoblieADInit init) {
		// Both id and key must be non-null; the block id is not read here.
		if (init!=null &&init.getmAPPID()!=null&&init.getmAPPKEY()!= null) {
			AdManager.getInstance(ZenriRio.mContext).init(init.getmAPPID(),
					init.getmAPPKEY(), false);
			is_init = true;
			return true;
		}
		return false;
	}

	@Override
	public void showAD(ViewGroup viewgroup) throws Exception {
		if (!is_init) {
			throw new Exception("not init !");
		}
		if (!map.containsKey(viewgroup)) {
			// Built from the container's own context rather than the shared one, and sized with
			// FIT_SCREEN.
			AdView adView = new AdView(viewgroup.getContext(), AdSize.FIT_SCREEN);
			adView.setAdListener(new AdViewListener() {
				@Override
				public void onSwitchedAd(AdView adView) {
					Log.i("YoumiAdDemo", "广告条切换");
				}

				@Override
				public void onReceivedAd(AdView adView) {
					Log.i("YoumiAdDemo", "请求广告成功");
				}

				@Override
				public void onFailedToReceivedAd(AdView adView) {
					Log.i("YoumiAdDemo", "请求广告失败");
				}

			});
			viewgroup.addView(adView);
			map.put(viewgroup, adView);
		}
	}

	@Override
	public void hideAD(ViewGroup viewgroup) {
		// A null container is skipped silently.
		if(viewgroup!=null)
		{
			if (map.containsKey(viewgroup)) {
				viewgroup.removeView(map.get(viewgroup));
				map.remove(viewgroup);
			}
		}
	}
}
