/*
 * Follows the same flow as TimedRequestTask but with no timeout. The body is parsed by
 * ResponseParser.parseType against a java.lang.reflect.Type, so the target can be a parameterized
 * type, not only a plain class.
 */
package com.valretix.lib.internal;

import com.valretix.lib.http.HttpResponse;

import java.lang.reflect.Type;
import java.util.HashMap;

final class TypedRequestTask implements Runnable {
	private final String url;
	private final Type responseType;
	private final HashMap params;
	private final String method;
	private final int flags;
	private final ResponseCallback callback;
	
	TypedRequestTask(String method, String url, int flags, HashMap params, Type type, ResponseCallback callback) {
		this.method = method;
		this.url = url;
		this.flags = flags;
		this.params = params;
		this.responseType = type;
		this.callback = callback;
	}

	@Override
	public final void run() {
		NetworkClient.RequestBuilder req = new NetworkClient.RequestBuilder();
		req.method(method);
		req.url(url);
		req.flags(flags);
		req.params(params);
		HttpResponse response = req.build().execute();
		Object result = new ResponseParser(response).parseType(responseType);
		// 401 counts as unauthorized only when the lowest flags bit is set: flags 1 gives true,
		// flags 0 gives false. The dispatcher then swaps in UNAUTHORIZED_ERROR.
		boolean unauthrized = (response.statusCode == 401 && (flags & 1) !=0);
		NetworkClient.mainHandler.post(new TypedResponseDispatcher(this, result, unauthrized, callback));
	}

}
