package com.valretix.lib.http;

/**
 * Turns a response into the result handed to the callback, in place of the default parsing.
 */
public interface ResponseHandler {
	Object handle(HttpResponse response);
}
