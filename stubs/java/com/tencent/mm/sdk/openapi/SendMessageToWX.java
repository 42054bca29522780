// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): the send-message request.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
