package com.valretix.android.ad.view;

/**
 * NestedFrame calls onShow from show() and onHide when a hide animation starts.
 */
public interface FrameCallback {

    /**
     * 广告数据准备完毕
     */
    void onReady();

    /**
     * 错误回调
     */
    void onError(String code);

    /**
     * 广告描画到屏幕上
     */
    void onShow();

    /**
     * 广告关闭回调
     */
    void onDismiss();

    /**
     * 广告被隐藏回调
     */
    void onHide();

    /** Loading failed: reported as a dismiss. */
    default void onAdFailed() {
        onDismiss();
    }

    default void onAdReady() {
        onReady();
    }

    /** The ad was clicked; the url goes on as the action code. */
    default void onAdClicked(String url) {
        onError(url);
    }
}
