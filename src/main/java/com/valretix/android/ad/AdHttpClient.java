/*
 * Wraps NetworkClient request calls, attaching a user agent generated by the AdPlugin singleton in
 * every method except requestArraySync, which takes its user agent from the caller. The async
 * methods deliver results to a ResponseCallback. The sync methods return whatever
 * NetworkClient.requestSync yields. Methods differ in the numeric slot they pass: the public async
 * ones pass 0, the handler variant passes generateTime, and the array and sync variants pass
 * 16777216.
 */
package com.valretix.android.ad;

import com.valretix.lib.http.ResponseHandler;
import com.valretix.lib.internal.NetworkClient;
import com.valretix.lib.internal.ResponseCallback;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Request helpers that send the plugin's user agent
 *
 */
public final class AdHttpClient {
	/**
	 * Sends a request whose response is parsed as objectType;
	 * generateTime is not passed on, 0 is used instead
	 */
	public static void requestWithClass(String httpStrMethod,
									 String serverUrl, HashMap<String, Object> data, int generateTime,
									 Class<?> objectType, ResponseCallback listener) {
		// The user agent is generated anew on every call rather than cached.
		String userAgent = AdPlugin.getInstance().generateUserAgent();
		// The generateTime argument is ignored and 0 is passed in its place, as in
		// requestWithType.
		NetworkClient.request(httpStrMethod, serverUrl, data, 0, objectType,
				userAgent, listener);
	}
	
	/**
	 * Same as requestWithClass but takes a reflective Type, so a parameterized target such as a
	 * generic list can be described.
	 */
	public static void requestWithType(String httpStrMethod,
									 String serverUrl, HashMap<String, Object> data, int generateTime,
									 Type objectType, ResponseCallback listener) {
		String userAgent = AdPlugin.getInstance().generateUserAgent();
		NetworkClient.request(httpStrMethod, serverUrl, data, 0, objectType,
				userAgent, listener);
	}

	@SuppressWarnings("unused")
	private static void requestWithClassAndHandler(
			String httpStrMethod, String serverUrl,
			HashMap<String, Object> data, int generateTime,
			Class<?> objectType, ResponseHandler handler,
			ResponseCallback listener) {
		String userAgent = AdPlugin.getInstance().generateUserAgent();
		// Unlike the public variants, this passes generateTime through unchanged and uses the
		// overload that also takes a true flag and a ResponseHandler.
		NetworkClient.request(httpStrMethod, serverUrl, data, generateTime,
				objectType, userAgent, true, handler, listener);
	}
	@SuppressWarnings("unused")
	private static void requestArray(String httpStrMethod,
			String serverUrl,
			JSONArray data, Class<?> objectType,
			ResponseCallback listener) {
		String userAgent = AdPlugin.getInstance().generateUserAgent();
		// Sends a JSONArray body instead of a map, with the fixed 16777216 in the slot the map
		// variants fill with 0 or generateTime.
		NetworkClient.request(httpStrMethod, serverUrl, data,
				16777216, objectType, userAgent,
				listener);
	}

	private static Object requestSyncWithClass(String httpStrMethod,
			String serverUrl, HashMap<String, Object> data,
			Class<?> objectType) {
		String userAgent = AdPlugin.getInstance().generateUserAgent();
		// The parsed result comes back to the caller as a return value instead of through a
		// callback.
		return NetworkClient.requestSync(httpStrMethod, serverUrl, data,
				16777216, objectType, userAgent);
	}
	
	public static Object requestSyncWithType(String httpStrMethod,
									  String serverUrl, HashMap<String, Object> data,
									  Type objectType) {
		String userAgent = AdPlugin.getInstance().generateUserAgent();
		return NetworkClient.requestSync(httpStrMethod, serverUrl, data,
				16777216, objectType, userAgent);
	}

	/**
	 * This is the only method that takes the user agent from its caller instead of generating it.
	 */
	private static Object requestArraySync(String httpStrMethod,
			String serverUrl,
			JSONArray data, Class<?> objectType,
			String userAgent) {
		return NetworkClient.requestSync(httpStrMethod, serverUrl, data,
				16777216, objectType, userAgent);
	}
}
