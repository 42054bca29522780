// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): a web page as a message's content.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
