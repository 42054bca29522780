package com.valretix.lib.util;

import com.valretix.lib.config.LibConfig;
import com.valretix.lib.internal.NetworkClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports one statistics event of a module (its type and the time) to the report endpoint, on a
 * worker thread.
 */
public class StatisticsTask extends Thread {
	private final String module;
	private final int type;

	public StatisticsTask(String module, int type) {
		this.module = module;
		this.type = type;
	}

	public void execute() {
		start();
	}

	@Override
	public void run() {
		JSONObject event = new JSONObject();
		try {
			event.put("eventtype", type);
			event.put("module", module);
			event.put("client_time", System.currentTimeMillis());
		} catch (JSONException e) {
			return;
		}
		NetworkClient.requestSync("POST", LibConfig.baseUrl + "report", new JSONArray().put(event),
				0x1000000, String.class, null);
	}
}
