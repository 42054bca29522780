/*
 * Sends a POST of form params, optionally with one file, using NetworkClient.uploadOptions. It
 * then parses the reply with parseClass(null) and posts it in a PostFormResponseDispatcher when a
 * callback exists.
 */
package com.valretix.lib.internal;

import com.valretix.lib.http.HttpResponse;

import java.util.HashMap;

final class PostFormRequestTask implements Runnable {

	private final String url;
	private final HashMap params;
	
	// 文件数据相关
	private final byte[] data;
	private final String fileName;
	
	// 请求参数
	private final int mode;
	
	// 回调接口
	private final ResponseCallback callback;
	
	PostFormRequestTask(int mode, String url, HashMap params, byte[] data, String name, ResponseCallback callback) {
		this.mode = mode;
		this.url = url;
		this.params = params;
		this.data = data;
		this.fileName = name;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		NetworkClient.RequestBuilder req = new NetworkClient.RequestBuilder();
		req.method("POST");
		req.flags(mode);
		req.url(url);
		req.params(params);
		// A null or empty array sends the params alone, and fileName is ignored in that case.
		if (data != null && data.length > 0) {
			req.file(fileName, data);
		}
		// Uses executeWith with NetworkClient.uploadOptions instead of the plain execute() the
		// other tasks call.
		HttpResponse response = req.build().executeWith(NetworkClient.uploadOptions);
		Object result = new ResponseParser(response).parseClass(null);
		// 回调为null时不派发结果
		if (callback != null) {
			NetworkClient.mainHandler.post(new PostFormResponseDispatcher(this, result, callback));
		}
	}

}
