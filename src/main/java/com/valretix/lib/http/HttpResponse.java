package com.valretix.lib.http;

import com.valretix.lib.internal.ServerError;

/**
 * Status and body of one HTTP exchange. When no response arrived, statusCode is -1 and error tells
 * why.
 */
public class HttpResponse {
	public int statusCode = -1;
	public String body;
	public ServerError error;
}
