package com.valretix.android.ad.customized;

/**
 * The outcome of a native ad load: the loaded collection, or an error message.
 */
public interface AdRequestListener {
    void onSuccess(NativeAdCollection collection);

    void onError(String msg);
}
