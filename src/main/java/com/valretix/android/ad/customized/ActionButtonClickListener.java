/*
 * Forwards a click on the card's action button to the owning view's NativeAdItem through
 * performClick.
 */
package com.valretix.android.ad.customized;

import android.view.View;

final class ActionButtonClickListener implements View.OnClickListener {

	private CustomizedAdView owner;

	ActionButtonClickListener(CustomizedAdView view) {
		owner = view;
	}

	@Override
	public final void onClick(View v) {
		owner.adItem.performClick();
	}

}
