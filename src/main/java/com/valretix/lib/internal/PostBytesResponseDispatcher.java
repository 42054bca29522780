/*
 * Reports an upload result on mainHandler's thread: a ServerError goes to onError, anything else
 * to onSuccess. No null check is needed, since PostBytesRequestTask posts this only with a
 * callback.
 */
package com.valretix.lib.internal;

final class PostBytesResponseDispatcher implements Runnable {

	private final Object result;
	private PostBytesRequestTask owner;
	private final ResponseCallback callback;
	
	PostBytesResponseDispatcher(PostBytesRequestTask task, Object result, ResponseCallback callback) {
		this.result = result;
		this.callback = callback;
	}
	
	public final void run() {
		
		if (result instanceof ServerError) {
			callback.onError((ServerError) result);
		} else {
			callback.onSuccess(result);
		}
	}
}
