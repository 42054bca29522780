// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): a plain stand-in for the WeChat app,
// only the members the game calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
