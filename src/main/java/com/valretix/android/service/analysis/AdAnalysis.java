/*
 * Queues ad analytics events and posts them as JSON to the report endpoint on a dedicated handler
 * thread. Callers use reportEvent, reportBatch or flush; enqueueEvent drops an event already in
 * pendingEvents, otherwise sends MSG_REPORT, and AnalysisHandler then calls handleEvent, which
 * builds the parameter map with buildStatParams and sends it through postBatch. New events are
 * saved to DownloadRecords before posting and marked posted on success, while flush re-enqueues
 * whatever DownloadRecords.getEvents returns. pendingEvents is shared by caller threads and the
 * analysis thread and is guarded by the AdAnalysis class lock. start must be called before
 * anything that touches handler.
 */
package com.valretix.android.service.analysis;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.android.service.DownloadRecords;
import com.valretix.android.service.ServiceConfig;
import com.valretix.android.service.ServicePlugin;
import com.valretix.lib.config.LibConfig;
import com.valretix.lib.internal.NetworkClient;
import com.valretix.lib.internal.HttpResult;
import com.valretix.lib.util.DisplayUtils;
import com.valretix.lib.util.UdidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdAnalysis {
    private static int CODE_17 = 17;
    private static final String TAG = "AdAnalysisHandler";
    private static AdAnalysis instance;
    private Context context;
    private static int CODE_1 = 1;
    private static int CODE_2 = 2;
    private static int CODE_3 = 3;
    private static int CODE_4 = 4;
    private static int CODE_5 = 5;
    private static int CODE_6 = 6;
    private static int CODE_7 = 7;
    private static int CODE_8 = 8;
    private static int CODE_9 = 9;
    private static int CODE_11 = 11;
    private static int CODE_10 = 10;
    private static int CODE_12 = 12;
    private static int CODE_13 = 13;
    private static int CODE_14 = 14;
    private static int CODE_15 = 15;
    private static int CODE_16 = 16;
    private static int CODE_18 = 18;
    private static int CODE_19 = 19;
    private static int CODE_20 = 20;
    private static int CODE_21 = 21;
    private static int CODE_22 = 22;
    private static int CODE_23 = 23;
    private static int CODE_24 = 24;
    @Deprecated
    private static int CODE_25 = 25;
    private static int CODE_26 = 26;
    private static int CODE_27 = 27;
    private static int CODE_28 = 28;
    
    static final int MSG_REPORT = 0;
    
    static final int MSG_FLUSH = 1;

    /**
     * Creates the single instance lazily under the class lock; the context passed on the first
     * call is kept and contexts from later calls are ignored.
     */
    public static synchronized AdAnalysis getInstance(Context context) {
        if (instance == null) {
            instance = new AdAnalysis(context);
        }
        return instance;
    }

    /**
     * Events sent to the handler that have neither been posted nor failed yet, used to drop
     * duplicates; what counts as a duplicate is decided by AnalysisEvent.equals.
     */
    private ArrayList<AnalysisEvent> pendingEvents = new ArrayList<AnalysisEvent>();
    
    private HandlerThread thread = new HandlerThread("analysis_thread");
    
    /**
     * Stays null until start, so every method that posts to it needs start to have run first.
     */
    private Handler handler;
    
    private AdAnalysis(Context context) {
        this.context = context;
    }

    /**
     * Must run before any enqueue, reportBatch or flush, because handler stays null until then. A
     * thread can be started only once, so a second call throws unless stop() came between.
     */
    public final void start() {
        if (thread != null) {
            thread.start();
            handler = new AnalysisHandler(this, thread.getLooper());
        }
    }

    public final void stop() {
        if (thread != null) {
            thread.quit();
            // the service may be created again in this process: it starts a new thread
            thread = new HandlerThread("analysis_thread");
        }
    }

    // Same as enqueueEvent; the leading code is ignored.
    private void enqueueCodedEvent(int code, int eventType, String payload, boolean replay,
            long time, String serialNum) {
        Message msg = Message.obtain();
        msg.what = MSG_REPORT;
        AnalysisEvent event = new AnalysisEvent(eventType, payload, replay,
                time, serialNum);
        msg.obj = event;
        synchronized (AdAnalysis.class) {
            if (pendingEvents.contains(event)) {
                if (ServiceConfig.debugEnabled) {
                    Log.d(TAG, "msg:" + event.payload + " alreay in queue");
                }
                return;
            }
            pendingEvents.add(event);
        }
        handler.sendMessage(msg);
    }

    /**
     * Re-enqueues each stored record with replay set, keeping its recorded time and serial number;
     * a record whose event is still in pendingEvents is skipped by enqueueEvent, so repeated
     * flushes do not queue it twice.
     */
    public final void reportPending() {
        ArrayList<DownloadRecords.EventRecord> all = DownloadRecords.getEvents();
        if (all != null && all.size() > 0) {
            for (DownloadRecords.EventRecord item : all) {
                enqueueEvent(item.eventType, item.payload, true, item.time,
                        item.serialNum);
            }
        }
    }

    /**
     * Builds the flat parameter map for one event: the payload's JSON keys, with expands merged
     * in, plus the device and client fields added below. If the payload is not valid JSON, json
     * stays null, the map holds only the fields added below, and nothing is saved.
     */
    final HashMap<String, Object> buildStatParams(int eventtype,
            String payload, boolean replay, long time, String serialNum) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        JSONObject json = null;
        String aid = null;
        String pid = null;
        int statisticsType = 0;
        try {
            json = new JSONObject(payload);
            map = extractParams(json);
            if (ServiceConfig.debugEnabled) {
                Log.d(TAG, "stat extras:" + map.toString());
            }
            // aid and pid are read only when both are present; otherwise both stay null in the
            // saved record.
            if (json.has("aid") && json.has("pid")) {
                aid = json.getString("aid");
                pid = json.getString("pid");
            }

            if (json.has("statistics_type")) {
                statisticsType = json.getInt("statistics_type");
            }

        } catch (Exception e) {
            if (ServiceConfig.debugEnabled) {
                e.printStackTrace();
            }
        }
        // Only new events are saved, so a replayed record is not stored a second time; an empty
        // JSON object is not saved either.
        if (!replay && json != null && json.length() > 0) {
            DownloadRecords.save(eventtype, pid, aid, serialNum, json != null ? json.toString() : null);

        }
        map.put("version", "v1.3");
        map.put("eventtype", eventtype);
        // A replay keeps the time it was given: a stored record from reportPending sends its saved
        // time, while a ReportTask entry passes -1 and so sends client_time -1.
        map.put("client_time", !replay ? System.currentTimeMillis() : time);
        map.put("uuid", DisplayUtils.getUuid(context));
        map.put("udid", UdidUtils.getUdid(context));
        map.put("domain", "1");
        map.put("imei", DisplayUtils.getImei(context));
        map.put("imsi", DisplayUtils.getImsi(context));
        map.put("net_type", DisplayUtils.getNetType(context));
        map.put("resolution", DisplayUtils.getResolution(context));
        map.put("device_brand", Build.BRAND);
        map.put("device_model", Build.MODEL);
        map.put("cpu_freq", DisplayUtils.getCpuFreq());
        map.put("nonce", Math.abs(new Random().nextInt()));
        map.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        map.put("statistics_type", statisticsType);
        map.put("operator", DisplayUtils.getOperator(context));
        map.put("serial_num", serialNum);
        map.put("os", "0");
        if (ServiceConfig.debugEnabled) {
            Log.d(TAG, "stat params:" + map.toString());
        }
        return map;
    }

    /**
     * Copies every top-level key of the payload; a key whose get fails is skipped and the
     * remaining keys are still copied.
     */
    private static HashMap<String, Object> extractParams(JSONObject json) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (json != null) {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    Object obj = json.get(key);
                    map.put(key, obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return mergeExpands(map);
        } else {
            return new HashMap<String, Object>();
        }

    }

    /**
     * Lifts the keys of the JSON string stored under expands to the top level, overwriting payload
     * keys with the same name, then drops expands itself. Example: {"a":1,"expands":"{\"b\":2}"}
     * becomes {a=1, b=2}. If expands is not valid JSON, the entry is still removed.
     */
    private static HashMap<String, Object> mergeExpands(HashMap<String, Object> map) {
        Object expands = map.get("expands");
        if (expands != null) {
            try {
                String expandStr = (String) expands;
                JSONObject json = new JSONObject(expandStr);
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        Object obj = json.get(key);
                        map.put(key, obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.remove("expands");
        }
        return map;
    }

    /**
     * A fresh event uses the payload's request id as its serial number, so two reports with the
     * same type, payload and request id count as one while the first is still pending.
     */
    public final void reportEvent(int eventType, String payload) {
        enqueueEvent(eventType, payload, false, -1L, getRequestId(payload));
    }

    /**
     * Falls back to the DisplayUtils default when the payload has no request_id, holds an empty or
     * literal "null" value, or cannot be parsed. Example: {"request_id":"null"} yields the
     * default, and a null payload fails to parse and yields it too.
     */
    static String getRequestId(String payload) {
        Context context = ServicePlugin.getInstance().getApplicationContext();
        String requestId = "";
        try {
            JSONObject jsonObject = new JSONObject(payload);
            if (jsonObject.has("request_id")) {
                requestId =  jsonObject.getString("request_id");
                if (TextUtils.isEmpty(requestId) || "null".equals(requestId)) {
                    requestId =  DisplayUtils.getDefaultRequestId(context);
                }
            } else {
                requestId =  DisplayUtils.getDefaultRequestId(context);
            }
        } catch (Exception e) {
            requestId =  DisplayUtils.getDefaultRequestId(context);
        }
        return requestId;
    }
    
    @Deprecated
    public final void reportDownloadEvent(int eventType, String targetPkg,
            String versionName) {
        // Only event types from CODE_11 upward are reported; lower types are dropped without a
        // log. The stored download extras become the payload, and because getRequestId(null)
        // cannot parse, the serial number comes from the default request id.
        if (eventType >= CODE_11) {
            DownloadRecords.DownloadRecord downloadItem = DownloadRecords.getByPackage(
                    targetPkg);
            if (downloadItem == null) {
                Log.w(TAG, "targetPkg:" + targetPkg + " and version:"
                        + versionName + " don't exsit the download table");
            } else {
                enqueueEvent(eventType, downloadItem.extras, false, -1L,
                        getRequestId(null));
            }
        }
    }

    /**
     * Each array element is a payload string; the task runs on the analysis thread and does not go
     * through pendingEvents or its duplicate check.
     */
    public final void reportBatch(int eventType, JSONArray array) {
        if (array != null && array.length() > 0) {
            handler.post(new ReportTask(this, array, eventType));
        } else {
            Log.w(TAG, "array should not be empty!");
        }
    }

    /**
     * Only the three listed error results count as failure. Any other result, including null,
     * marks every entry posted and removes it from pending. On failure the records stay stored for
     * a later flush, and false is returned.
     */
    final boolean postBatch(int eventType, JSONArray array) {
        String url = LibConfig.baseUrl + "report";
        int timeout = 0x1000000;
        Object result = NetworkClient.requestSync("POST", url, array, timeout,
                String.class, null);
        if (result != null
                && (result == HttpResult.ERROR_NETWORK
                        || result == HttpResult.ERROR_TIMEOUT || result == HttpResult.ERROR_UNKNOWN)) {
            if (LibConfig.debugEnabled) {
                Log.d(TAG, "post exception with error " + result.toString());
            }
            return false;
        } else {
            markPosted(eventType, array);
        }
        return true;
    }

    /**
     * For each sent entry, marks the stored record posted using the serial_num and aid of the sent
     * JSON, and looks up the stored payload so that removeEvent can match the queued event. When
     * no record is found the payload stays null, which in AnalysisEvent.equals matches any queued
     * payload with that type and serial number.
     */
    private void markPosted(int eventType, JSONArray array) {
        int len = array.length();
        for (int i = 0; i < len; i++) {
            String serialNum = null;
            String payload = null;
            try {
                JSONObject json = array.getJSONObject(i);
                serialNum = json.has("serial_num") ? (String) json.get("serial_num") : null;
                String aid = json.has("aid") ? json.getString("aid") : null;
                DownloadRecords.EventRecord record = DownloadRecords.findRecord(eventType, serialNum, aid);
                payload = record != null ? record.payload : null;
                DownloadRecords.markPosted(eventType, serialNum, aid);
                if (ServiceConfig.debugEnabled) {
                    Log.e(TAG, "update post " + eventType + " success");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when the entry could not be read, using whatever serial number and payload
            // were found before the exception.
            removeEvent(eventType, payload, serialNum);
        }
    }

    /**
     * At most one MSG_FLUSH waits in the queue; a call made while one is pending only logs.
     */
    public final void flush() {
        if (!handler.hasMessages(MSG_FLUSH)) {
            handler.sendEmptyMessage(MSG_FLUSH);
        } else {
            Log.i(TAG, "network contains message,post unpost-------------------------");
        }
    }

    private void enqueueEvent(int eventType, String payload, boolean replay,
            long time, String serialNum) {
        Message msg = Message.obtain();
        msg.what = MSG_REPORT;
        AnalysisEvent event = new AnalysisEvent(eventType, payload, replay,
                time, serialNum);
        msg.obj = event;
        // The check and the add share one lock, so two threads cannot both queue equal events.
        synchronized (AdAnalysis.class) {
            if (pendingEvents.contains(event)) {
                if (ServiceConfig.debugEnabled) {
                    Log.d(TAG, "msg:" + event.payload + " alreay in queue");
                }
                return;
            }
            pendingEvents.add(event);
        }
        handler.sendMessage(msg);
    }

    /**
     * The probe has replay false and time -1, but neither field takes part in equals, so only
     * type, payload and serial number decide the match.
     */
    private void removeEvent(int eventType, String payload, String serialNum) {
        AnalysisEvent event = new AnalysisEvent(eventType, payload, false, -1L,
                serialNum);
        synchronized (AdAnalysis.class) {
            for (AnalysisEvent ev : pendingEvents) {
                if (ev.equals(event)) {
                    pendingEvents.remove(ev);
                    // Stopping after the first removal is required: continuing the for-each after
                    // removing from the list would make its iterator throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    /**
     * One queued report; replay tells buildStatParams the event came from storage, and time holds
     * the client time to send in that case.
     */
    static final class AnalysisEvent {
        int eventType;
        String payload;
        boolean replay;
        long time;
        String serialNum;

        public AnalysisEvent(int eventType, String payload, boolean replay,
                long time, String serialNum) {
            this.eventType = eventType;
            this.payload = payload;
            this.replay = replay;
            this.time = time;
            this.serialNum = serialNum;
        }

        /**
         * Matches on type, payload and serial number. Only the argument's payload is tested for
         * null, and a null there matches any payload, so the result depends on which side is the
         * argument. Anything else falls back to identity.
         */
        @Override
        public final boolean equals(Object obj) {
            AnalysisEvent event = (AnalysisEvent) obj;
            if (event.eventType == eventType) {
                if ((event.payload == null || event.payload.equals(payload))
                        && (TextUtils.equals(event.serialNum, serialNum))) {
                    return true;
                }
            }
            return super.equals(obj);
        }
    }

    /**
     * Runs on the analysis thread for each MSG_REPORT; the single event becomes a one-element
     * array so it goes through the same postBatch as batches. On success, markPosted has already
     * removed the event from pendingEvents.
     */
    public final void handleEvent(Message msg) {
        AnalysisEvent event = (AnalysisEvent) msg.obj;
        HashMap<String, Object> extras = buildStatParams(event.eventType,
                event.payload, event.replay, event.time, event.serialNum);
        JSONArray array = new JSONArray();
        array.put(new JSONObject(extras));
        if (!postBatch(event.eventType, array)) {
            // No longer queued: the stored record is sent again by the next flush.
            synchronized (AdAnalysis.class) {
                pendingEvents.remove(event);
            }
        }
    }
}
