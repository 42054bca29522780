/*
 * Turns ad item callbacks into state codes for the host view's applyStateText: show gives 3, click
 * and install give 2, close gives 5 and error gives 4.
 */
package com.valretix.android.ad.customized;

// 列表item中的下载状态监听
final class ItemStateListener implements NativeAdItem.NativeAdCallback {

	private NativeAdItemView host;

	ItemStateListener(NativeAdItemView host) {
		this.host = host;
	}

	@Override
	public void onAdShow() {
		host.applyStateText(3);
	}

	@Override
	public void onAdClick() {
		host.applyStateText(2);
	}

	@Override
	public void onAdClose() {
		host.applyStateText(5);
	}

	@Override
	public void onError(String erroeInfo) {
		host.applyStateText(4);
	}

	@Override
	public void onAdInstall() {
		host.applyStateText(2);
	}

}
