/*
 * Maps ad item callbacks to the host view's button text exactly as ItemStateListener does. Because
 * it is a separate instance, the view can register it from refresh and remove it on detach
 * independently of the binding listener.
 */
package com.valretix.android.ad.customized;

//==============================================================
// 刷新时注册的下载状态监听
//==============================================================
final class RefreshStateListener implements NativeAdItem.NativeAdCallback {

	private NativeAdItemView host;

	RefreshStateListener(NativeAdItemView host) {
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
