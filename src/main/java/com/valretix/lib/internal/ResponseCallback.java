/*
 * Receives an asynchronous request's outcome: a parsed result or a ServerError.
 */
package com.valretix.lib.internal;

public interface ResponseCallback {
	void onSuccess(Object result);

	void onError(ServerError error);
}
