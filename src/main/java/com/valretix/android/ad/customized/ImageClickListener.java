/*
 * Forwards a click on the card's main image to the owning view's NativeAdItem through
 * performClick, like the action button.
 */
package com.valretix.android.ad.customized;

import android.view.View;

final class ImageClickListener implements View.OnClickListener {

	private CustomizedAdView owner;
	
	ImageClickListener(CustomizedAdView view) {
		owner = view;
	}

	@Override
	public final void onClick(View v) {
		owner.adItem.performClick();
	}

}
