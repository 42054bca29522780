/*
 * Builds and posts one batch report for AdAnalysis.reportBatch on the analysis thread. run turns
 * each payload string into a parameter map through buildStatParams with replay set, so nothing is
 * saved to DownloadRecords, and sends all the maps in a single postBatch call.
 */
package com.valretix.android.service.analysis;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ReportTask implements Runnable {
    private final JSONArray events;

    private final int eventType;

    private AdAnalysis owner;

    ReportTask(AdAnalysis owner, JSONArray array, int eventType) {
        this.owner = owner;
        this.events = array;
        this.eventType = eventType;
    }

    @Override
    public final void run() {
        JSONArray arr = new JSONArray();
        JSONObject json = null;
        String payload = null;
        int len = events.length();
        for (int i = 0; i < len; i++) {
            try {
                payload = (String) events.get(i);
                // An entry whose map cannot be built is skipped and the others are still posted;
                // the result of postBatch is not used, so a failed batch is not retried here.
                HashMap<String, Object> extras = owner.buildStatParams(eventType, payload, true,
                        -1L, AdAnalysis.getRequestId(payload));
                json = new JSONObject(extras);
                arr.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        owner.postBatch(eventType, arr);
    }
}
