/*
 * Runs a request with a caller-chosen method, flags, params and timeout, and parses the body into
 * responseClass. The result is posted with an unauthorized mark to a TimedResponseDispatcher on
 * NetworkClient.mainHandler.
 */
package com.valretix.lib.internal;

import com.valretix.lib.http.HttpResponse;

import java.util.HashMap;

final class TimedRequestTask implements Runnable {
	private final String method;
	private final String url;
	private final int flags;
	private final HashMap params;
	private final int timeout;
	private final Class responseClass;
	private final ResponseCallback callback;
	
	TimedRequestTask(String method, String url, int flags, HashMap params, int timeout, Class type, ResponseCallback callback) {
		this.method = method;
		this.url = url;
		this.flags = flags;
		this.params = params;
		this.timeout = timeout;
		this.responseClass = type;
		this.callback = callback;
	}

	@Override
	public final void run() {
		NetworkClient.RequestBuilder req = new NetworkClient.RequestBuilder();
		req.method(method);
		req.url(url);
		req.flags(flags);
		req.params(params);
		req.timeout(timeout);
		HttpResponse response = req.build().execute();
		Object result = new ResponseParser(response).parseClass(responseClass);
		// Marked unauthorized only for HTTP 401 with the lowest flags bit set. For example, flags
		// 3 with 401 gives true, while flags 2 with 401 gives false.
		boolean unauthorized = (response.statusCode == 401 && (flags & 1) != 0);
		NetworkClient.mainHandler.post(new TimedResponseDispatcher(this, result, unauthorized, callback));
	}

}
