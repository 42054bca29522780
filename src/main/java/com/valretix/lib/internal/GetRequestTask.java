/*
 * Runs a GET on the executing thread via NetworkClient.RequestBuilder. It parses the response with
 * ResponseParser.parse and posts the result to NetworkClient.mainHandler in a
 * GetResponseDispatcher.
 */
package com.valretix.lib.internal;

import com.valretix.lib.http.HttpResponse;

final class GetRequestTask implements Runnable {
	private final String url;
	private final ResponseCallback callback;
	
	GetRequestTask(String url, ResponseCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	public final void run() {
		NetworkClient.RequestBuilder req = new NetworkClient.RequestBuilder();
		req.method("GET");
		req.url(url);
		HttpResponse response = req.build().execute();
		Object result = new ResponseParser(response).parse();
		NetworkClient.mainHandler.post(new GetResponseDispatcher(this, result, callback));
	}

}
