/*
 * Delivers a GET result on mainHandler's thread. A ServerError goes to onError and anything else,
 * including null, goes to onSuccess; a null callback drops the result.
 */
package com.valretix.lib.internal;

final class GetResponseDispatcher implements Runnable {
	private final Object result;
	private GetRequestTask owner;
	private final ResponseCallback callback;
	
	GetResponseDispatcher(GetRequestTask task, Object result, ResponseCallback callback) {
		this.result = result;
		this.callback = callback;
	}

	@Override
	public final void run() {
		
		if (result instanceof ServerError) {
			if (callback != null) callback.onError((ServerError) result);
		} else {
			if (callback != null) callback.onSuccess(result);
		}
	}

}
