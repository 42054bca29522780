package com.valretix.lib.internal;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.valretix.lib.http.HttpResponse;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns an HttpResponse into a result: the parsed body, or a ServerError when the request failed,
 * the status is not 2xx, the body carries a nonzero "err_code", or the body does not parse.
 */
final class ResponseParser {
	static final ServerError NO_RESULT_ERROR = new ServerError(-4, "no result");
	static final ServerError UNAUTHORIZED_ERROR = new ServerError(401, "unauthorized");
	private static final Gson gson = new Gson();

	private final HttpResponse response;

	ResponseParser(HttpResponse response) {
		this.response = response;
	}

	private ServerError checkError() {
		if (response.error != null) {
			return response.error;
		}
		if (response.statusCode < 200 || response.statusCode >= 300) {
			return new ServerError(response.statusCode, response.body);
		}
		String body = response.body != null ? response.body.trim() : "";
		if (body.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(body);
				if (json.optInt("err_code", 0) != 0) {
					return new ServerError(json.optInt("err_code"), json.optString("err_msg", null));
				}
			} catch (JSONException e) {
				// not an error object
			}
		}
		return null;
	}

	Object parse() {
		ServerError error = checkError();
		if (error != null) {
			return error;
		}
		try {
			return new JSONTokener(response.body).nextValue();
		} catch (JSONException e) {
			return new ServerError(response.statusCode, e.getMessage());
		}
	}

	/** The string at a dot-separated path of JSON object keys, or null. */
	String parseString(String path) {
		if (checkError() != null) {
			return null;
		}
		try {
			Object node = new JSONObject(response.body);
			for (String key : path.split("\\.")) {
				if (!(node instanceof JSONObject)) {
					return null;
				}
				node = ((JSONObject) node).opt(key);
			}
			return node != null && node != JSONObject.NULL ? node.toString() : null;
		} catch (JSONException e) {
			return null;
		}
	}

	Object parseClass(Class<?> type) {
		if (type == null) {
			ServerError error = checkError();
			return error != null ? error : response.body;
		}
		return parseType(type);
	}

	Object parseType(Type type) {
		ServerError error = checkError();
		if (error != null) {
			return error;
		}
		if (type == null || type == String.class) {
			return response.body;
		}
		try {
			return gson.fromJson(response.body, type);
		} catch (JsonParseException e) {
			return new ServerError(response.statusCode, e.getMessage());
		}
	}
}
