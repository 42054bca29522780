/*
 * Key listener for the ad container that returns false, so every key event stays unconsumed and
 * passes on.
 */
package com.valretix.android.ad.view;

import android.view.KeyEvent;
import android.view.View;

final class IgnoreKeyListener implements View.OnKeyListener {
	
	private PreemptiveAdView adView;
	
	IgnoreKeyListener(PreemptiveAdView adView){
		
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// 不消费任何按键事件
		return false;
	}
}
