package com.valretix.lib.internal;

/**
 * The errors of a request that got no response.
 */
public final class HttpResult {
	public static final ServerError ERROR_NETWORK = new ServerError(-1, "network error");
	public static final ServerError ERROR_TIMEOUT = new ServerError(-2, "timeout");
	public static final ServerError ERROR_UNKNOWN = new ServerError(-3, "unknown error");
}
