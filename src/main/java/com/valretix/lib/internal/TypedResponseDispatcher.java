/*
 * Delivers a typed result on mainHandler's thread. A ServerError becomes
 * ResponseParser.UNAUTHORIZED_ERROR if the task flagged a 401, otherwise it is forwarded
 * unchanged; other results go to onSuccess, and a null callback skips delivery.
 */
package com.valretix.lib.internal;

final class TypedResponseDispatcher implements Runnable {
	private final Object result;
	private TypedRequestTask owner;
	private final ResponseCallback callback;
	private final boolean unauthorized;
	
	TypedResponseDispatcher(TypedRequestTask task, Object result, boolean unauthorized, ResponseCallback callback) {
		this.result = result;
		this.unauthorized = unauthorized;
		this.callback = callback;
	}

	@Override
	public final void run() {
		
		if (result instanceof ServerError) {
			if (unauthorized) {
				if (callback != null) callback.onError(ResponseParser.UNAUTHORIZED_ERROR);
			} else {
				if (callback != null) callback.onError((ServerError) result);
			}
		} else {
			if (callback != null) callback.onSuccess(result);
		}
	}

}
