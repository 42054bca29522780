package com.valretix.lib.internal;

import com.google.gson.Gson;

/**
 * Base of the JSON beans: the public fields are the JSON keys.
 */
public class DataBean {
	public String toJson() {
		return new Gson().toJson(this);
	}

	@Override
	public String toString() {
		return toJson();
	}
}
