/*
 * Relays NativeAdItem callbacks to its CustomizedAdView as updateActionText codes: show 3, click
 * and install 2, error 4, close 5, with the error text unused. refresh registers it and detach
 * removes it.
 */
package com.valretix.android.ad.customized;

/**
 * View callback for download ad.
 */
final class ViewActionCallback implements NativeAdItem.NativeAdCallback {

	private CustomizedAdView owner;

	ViewActionCallback(CustomizedAdView view) {
		owner = view;
	}

	@Override
	public final void onAdShow() {
		owner.updateActionText(3);
	}

	@Override
	public final void onAdClick() {
		owner.updateActionText(2);
	}

	@Override
	public final void onAdClose() {
		owner.updateActionText(5);
	}

	@Override
	public final void onError(String error) {
		owner.updateActionText(4);
	}

	@Override
	public final void onAdInstall() {
		owner.updateActionText(2);
	}

}
