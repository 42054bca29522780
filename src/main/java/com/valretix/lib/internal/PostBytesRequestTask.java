/*
 * Uploads one byte array as a named file in a POST with the given mode flags. It parses the reply
 * with parseClass(null) and posts it in a PostBytesResponseDispatcher.
 */
package com.valretix.lib.internal;

import com.valretix.lib.http.HttpResponse;

final class PostBytesRequestTask implements Runnable {

	// 请求参数
	private final int mode;
	private final String url;
	private final String fileName;
	private final byte[] data;
	
	// 回调接口
	private final ResponseCallback callback;
	
	PostBytesRequestTask(int mode, String url, String fileName, byte[] data, ResponseCallback callback) {
		this.mode = mode;
		this.url = url;
		this.fileName = fileName;
		this.data = data;
		this.callback = callback;
	}

	@Override
	public final void run() {
		NetworkClient.RequestBuilder req = new NetworkClient.RequestBuilder();
		req.method("POST");
		req.flags(mode);
		req.url(url);
		req.file(fileName, data);
		HttpResponse response = req.build().execute();
		Object result = new ResponseParser(response).parseClass(null);
		// 回调为null时不派发结果
		if (callback != null) {
			// Dispatch happens only here, with a non-null callback, so PostBytesResponseDispatcher
			// can call it without its own null check.
			NetworkClient.mainHandler.post(new PostBytesResponseDispatcher(this, result, callback));
		}
	}

}
