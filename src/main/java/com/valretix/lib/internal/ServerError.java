package com.valretix.lib.internal;

/**
 * An error result of a request: the server's err_code (or the HTTP status) and its message.
 */
public class ServerError {
	public int err_code;
	public String err_msg;

	public ServerError() {
	}

	public ServerError(int code, String message) {
		this.err_code = code;
		this.err_msg = message;
	}

	@Override
	public String toString() {
		return "ServerError{err_code=" + err_code + ", err_msg=" + err_msg + "}";
	}
}
