/*
 * Hands a parsed string to the callback on mainHandler's thread. A null result becomes onError
 * with ResponseParser.NO_RESULT_ERROR, and a null callback skips delivery.
 */
package com.valretix.lib.internal;

final class GetStringResponseDispatcher implements Runnable {
	private final Object result;
	private GetStringRequestTask owner;
	private final ResponseCallback callback;
	
	GetStringResponseDispatcher(GetStringRequestTask task, Object result, ResponseCallback callback) {
		this.result = result;
		this.callback = callback;
	}

	@Override
	public final void run() {
		if (result == null) {
			if (callback != null) callback.onError(ResponseParser.NO_RESULT_ERROR);
		} else {
			if (callback != null) callback.onSuccess(result);
		}
	}

}
