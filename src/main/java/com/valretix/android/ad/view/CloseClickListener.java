/*
 * Click listener for the banner's close button; every click hides the banner container.
 */
package com.valretix.android.ad.view;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	private BannerContainer banner;
	CloseClickListener(BannerContainer banner) {
		this.banner = banner;
	}
	@Override
	public final void onClick(View v) {
		banner.hide();
	}
}
