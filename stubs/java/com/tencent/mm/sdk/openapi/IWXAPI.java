// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): a plain stand-in for the WeChat app,
// only the members the game calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);

	/** Hands WeChat's reply in the Intent to the handler; false when the Intent holds none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
