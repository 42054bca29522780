/*
 * An immutable status and message pair; the factories write data as JSON text and mark a null
 * input as ERROR.
 */
package com.valretix.lib.plugin;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The outcome a plugin hands back to its caller: a status and a message text.
 */
public class PluginResult {
	public enum ResultCode { OK, ERROR }

	private final ResultCode status;
	private final String message;

	public PluginResult(ResultCode status) {
		this(status, "");
	}

	public PluginResult(ResultCode status, String message) {
		this.status = status;
		this.message = message;
	}

	public PluginResult(ResultCode status, int message) {
		this(status, String.valueOf(message));
	}

	public static PluginResult fromJson(String json) {
		// A null string gives ERROR with a null message; any other string, even invalid JSON,
		// gives OK.
		return new PluginResult(json == null ? ResultCode.ERROR : ResultCode.OK, json);
	}

	public static PluginResult fromList(ArrayList<String> items) {
		JSONArray array = new JSONArray();
		if (items != null) {
			for (String item : items) {
				array.put(item);
			}
		}
		// A null list gives ERROR with "[]"; an empty list gives OK with "[]".
		return new PluginResult(items == null ? ResultCode.ERROR : ResultCode.OK, array.toString());
	}

	public static PluginResult fromCollection(Object collection) {
		if (collection == null) {
			// Unlike fromList, a null here gives an empty message rather than "[]".
			return new PluginResult(ResultCode.ERROR, "");
		}
		return new PluginResult(ResultCode.OK, new Gson().toJson(collection));
	}

	public ResultCode getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
