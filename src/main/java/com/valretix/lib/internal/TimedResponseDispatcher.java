/*
 * Delivers a timed request's result on mainHandler's thread. A ServerError becomes
 * ResponseParser.UNAUTHORIZED_ERROR when the task marked the call unauthorized, otherwise it is
 * passed on unchanged. Other results go to onSuccess, and a null callback drops everything.
 */
package com.valretix.lib.internal;

final class TimedResponseDispatcher implements Runnable {
	private final Object result;
	private TimedRequestTask owner;
	private final ResponseCallback callback;
	private final boolean unauthorized;
	
	TimedResponseDispatcher(TimedRequestTask task, Object result, boolean unauthorized, ResponseCallback callback) {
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
