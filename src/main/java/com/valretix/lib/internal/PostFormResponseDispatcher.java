package com.valretix.lib.internal;

/**
 * Runs on the main thread: a ServerError goes to onError, anything else to onSuccess.
 */
final class PostFormResponseDispatcher implements Runnable {
	private final Object result;
	private final ResponseCallback callback;

	PostFormResponseDispatcher(PostFormRequestTask task, Object result, ResponseCallback callback) {
		this.result = result;
		this.callback = callback;
	}

	@Override
	public final void run() {
		if (result instanceof ServerError) {
			callback.onError((ServerError) result);
		} else {
			callback.onSuccess(result);
		}
	}
}
