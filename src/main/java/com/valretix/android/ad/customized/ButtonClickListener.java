/*
 * Routes taps on the row's action button to the bound ad item's performClick, the same call a row
 * tap makes.
 */
package com.valretix.android.ad.customized;

import android.view.View;

//下载按钮点击事件
final class ButtonClickListener implements View.OnClickListener {

	private NativeAdItemView host;

	ButtonClickListener(NativeAdItemView host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.adItem.performClick();
	}

}
