/*
 * Routes taps on the whole row layout to the bound ad item's performClick, the same call the
 * action button makes.
 */
package com.valretix.android.ad.customized;

import android.view.View;

//item点击事件
final class ItemClickListener implements View.OnClickListener {

	private NativeAdItemView host;

	ItemClickListener(NativeAdItemView host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.adItem.performClick();
	}

}
