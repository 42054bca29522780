// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): a plain stand-in for the WeChat app,
// only the members the game calls.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	/** Action of the Intent that hands a request on to the WeChat app. */
	public static final String ACTION_SEND = "com.tencent.mm.sdk.openapi.SEND";
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			public boolean registerApp(String id) {
				registered = id;
				return id != null;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (registered == null || req == null || req.message == null)
					return false;
				WXMediaMessage msg = req.message;
				Intent intent = new Intent(ACTION_SEND);
				intent.setPackage(WECHAT_PACKAGE);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("appId", registered);
				intent.putExtra("scene", req.scene);
				intent.putExtra("title", msg.title);
				intent.putExtra("description", msg.description);
				intent.putExtra("thumbData", msg.thumbData);
				if (msg.mediaObject instanceof WXWebpageObject)
					intent.putExtra("webpageUrl", ((WXWebpageObject) msg.mediaObject).webpageUrl);
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}

			/** WeChat's reply comes back as an Intent with the extra "errCode". */
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("errCode"))
					return false;
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("errCode", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
