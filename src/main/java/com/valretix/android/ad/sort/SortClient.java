package com.valretix.android.ad.sort;

import android.database.Cursor;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.service.DownloadRecords;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Client-side ordering of ads, and the app's recorded payment total.
 */
public final class SortClient {
    private static SortClient instance;

    private SortClient() {
    }

    public static synchronized SortClient getInstance() {
        if (instance == null) {
            instance = new SortClient();
        }
        return instance;
    }

    /**
     * The ad ids of a JSON array of {adid, pid} in display order: the given order, each id once.
     * Null when the text is not such an array.
     */
    public ArrayList<String> sortAds(String adIdsJson) {
        try {
            JSONArray array = new JSONArray(adIdsJson);
            ArrayList<String> ids = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                String id = array.getJSONObject(i).getString("adid");
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
            return ids;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The sum of the payments recorded for this app (trackPayment).
     */
    public float getAmount() {
        AdPlugin plugin = AdPlugin.getInstance();
        DownloadRecords.init(plugin.getApplicationContext());
        float amount = 0;
        Cursor c = DownloadRecords.database.rawQuery("SELECT amount FROM payments WHERE pkg = ?",
                new String[] { plugin.getApplicationContext().getPackageName() });
        try {
            while (c.moveToNext()) {
                try {
                    amount += Float.parseFloat(c.getString(0));
                } catch (NumberFormatException e) {
                    // not a number: not counted
                }
            }
        } finally {
            c.close();
        }
        return amount;
    }
}
