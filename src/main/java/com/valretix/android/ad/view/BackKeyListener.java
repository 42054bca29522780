/*
 * Hides the banner container on the back key and consumes that event; any other key is left
 * unconsumed so it keeps travelling.
 */
package com.valretix.android.ad.view;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {
	private BannerContainer banner;
	BackKeyListener(BannerContainer banner) {
		this.banner = banner;
	}
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		/*是否消耗事件*/
        boolean consume = false;
        /*相关事件响应*/
    	switch (keyCode) {
    	// Only the key code is checked, not the action, so both the press and the release of back
    	// call hide.
    	case KeyEvent.KEYCODE_BACK:
    		banner.hide();
    		consume = true;
    		break;
    	default:
    		break;
    	}
		return consume;
	}
	
}
