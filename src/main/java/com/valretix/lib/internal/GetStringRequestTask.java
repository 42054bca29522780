/*
 * Works like GetRequestTask, but extracts one string at path with ResponseParser.parseString and
 * posts it in a GetStringResponseDispatcher, which treats a null string as an error.
 */
package com.valretix.lib.internal;

import com.valretix.lib.http.HttpResponse;

final class GetStringRequestTask implements Runnable {
	private final String url;
	private final String path;
	private final ResponseCallback callback;
	
	GetStringRequestTask(String url, String path, ResponseCallback callback) {
		this.url = url;
		this.path = path;
		this.callback = callback;
	}

	@Override
	public final void run() {
		NetworkClient.RequestBuilder req = new NetworkClient.RequestBuilder();
		req.method("GET");
		req.url(url);
		HttpResponse response = req.build().execute();
		String result = new ResponseParser(response).parseString(path);
		NetworkClient.mainHandler.post(new GetStringResponseDispatcher(this, result, callback));
	}

}
