/*
 * Keeps ad state in one private preferences file, reached through prefs() from both static and
 * instance methods. So setContext or getInstance must have set a context before any read or write.
 * Writes use commit, which is synchronous. sync counts start statistics per local calendar day,
 * and the getStart methods read them back. Install records are keyed by a list hash and found
 * again by wildcard match on a package name.
 */
package com.valretix.android.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valretix.android.ad.bean.CollectedPackages;
import com.valretix.android.ad.bean.PackageInfo;
import com.valretix.android.service.download.DownloadPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

/**
 * The ad part's local store (SharedPreferences "valretix_ad_store"): carousel settings, collected
 * packages, the server filter config, start statistics, install-filter records and style records.
 */
public final class AdDataStore {
    private static final String PREFS = "valretix_ad_store";
    private static final String INSTALL_PREFIX = "install_";
    /**
     * Milliseconds in a day, the divisor that turns a local time into a day number.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private static AdDataStore instance;
    /**
     * Shared by every instance and static method; null until setContext gets a non-null context.
     */
    private static Context context;

    private AdDataStore() {
    }

    public static synchronized void setContext(Context ctx) {
        if (ctx != null) {
            // The application context is kept when there is one, so an activity passed here is not
            // held.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    /**
     * A null context keeps the one set before.
     */
    public static synchronized AdDataStore getInstance(Context ctx) {
        setContext(ctx);
        if (instance == null) {
            instance = new AdDataStore();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The zone offset is added before dividing, so the day number changes at local midnight. For
     * example, with +8 hours, 20:00 UTC already counts as the next day.
     */
    private static long today() {
        long now = System.currentTimeMillis();
        return (now + TimeZone.getDefault().getOffset(now)) / DAY_MILLIS;
    }

    public static void saveCarousel(boolean carousel, long interval) {
        prefs().edit().putBoolean("carousel", carousel).putLong("carousel_interval", interval).commit();
    }

    static boolean getCarousel() {
        return prefs().getBoolean("carousel", false);
    }

    static long getCarouselInterval() {
        return prefs().getLong("carousel_interval", 20000L);
    }

    public static void saveCollectedPackages(CollectedPackages packages) {
        prefs().edit().putString("collected_pkgs", new Gson().toJson(packages.pkgs)).commit();
    }

    public static ArrayList<PackageInfo> getPackageInfos() {
        String json = prefs().getString("collected_pkgs", null);
        // Null when nothing was saved. The TypeToken keeps the element type, so Gson builds
        // PackageInfo objects rather than maps.
        return json == null ? null : new Gson().<ArrayList<PackageInfo>>fromJson(json,
                new TypeToken<ArrayList<PackageInfo>>() {}.getType());
    }

    public static void saveServerConfig(String json) {
        // The save time is stored next to the content and comes back as Maths.updateTime.
        prefs().edit().putString("server_config", json)
                .putLong("server_config_time", System.currentTimeMillis()).commit();
    }

    public static void clearServerConfig() {
        prefs().edit().remove("server_config").remove("server_config_time").commit();
    }

    /**
     * The saved server filter config, or null.
     */
    public Maths getServerConfig() {
        SharedPreferences sp = prefs();
        String content = sp.getString("server_config", null);
        if (content == null) {
            return null;
        }
        Maths config = new Maths();
        config.content = content;
        config.updateTime = sp.getLong("server_config_time", 0);
        return config;
    }

    /**
     * Counts one app start.
     */
    public synchronized void sync() {
        SharedPreferences sp = prefs();
        long day = today();
        long lastDay = sp.getLong("start_last_day", -1);
        SharedPreferences.Editor editor = sp.edit();
        int timesToday = sp.getInt("start_times_today", 0);
        // A new day resets today's count and adds one day. For example, a last start on day 100
        // and a start now on day 103 store an interval of 3 and a count of 1. The first start ever
        // stores an interval of 0.
        if (day != lastDay) {
            timesToday = 0;
            editor.putInt("start_days_addup", sp.getInt("start_days_addup", 0) + 1);
            editor.putLong("start_days_latest_interval", lastDay < 0 ? 0 : day - lastDay);
            editor.putLong("start_last_day", day);
        }
        // The first day is written only once, on the first counted start.
        if (sp.getLong("start_first_day", -1) < 0) {
            editor.putLong("start_first_day", day);
        }
        editor.putInt("start_times_today", timesToday + 1);
        editor.putInt("start_times_addup", sp.getInt("start_times_addup", 0) + 1);
        editor.commit();
    }

    public Object getStartTimesToday() {
        SharedPreferences sp = prefs();
        // A count saved on an earlier day reads as 0 without changing the store; sync resets it
        // later.
        return sp.getLong("start_last_day", -1) == today() ? sp.getInt("start_times_today", 0) : 0;
    }

    public static Object getStartTimesAddup() {
        return prefs().getInt("start_times_addup", 0);
    }

    public static Object getStartDaysAddup() {
        return prefs().getInt("start_days_addup", 0);
    }

    /**
     * Days between the latest start day and the start day before it.
     */
    public static Object getStartDaysLatestInterval() {
        return prefs().getLong("start_days_latest_interval", 0);
    }

    /**
     * Days since the first start.
     */
    public static Object getStartDaysFirstInterval() {
        long first = prefs().getLong("start_first_day", -1);
        // 0 before any start. Otherwise, for example, first day 100 and today 107 give 7.
        return first < 0 ? 0 : today() - first;
    }

    /**
     * Keeps the installed ratio computed for a package list (by the list's hash).
     */
    public void saveInstallState(String pkgListJson, int hash, String ratio) {
        InstallRecord record = new InstallRecord();
        record.value = pkgListJson;
        record.ratio = ratio;
        // Saving a list with the same hash again overwrites the earlier record.
        prefs().edit().putString(INSTALL_PREFIX + hash, new Gson().toJson(record)).commit();
    }

    /**
     * The records whose package list has a pattern (with ? and * wildcards) matching the package.
     */
    public ArrayList<InstallRecord> getInstallRecords(String packageName) {
        ArrayList<InstallRecord> records = new ArrayList<InstallRecord>();
        Gson gson = new Gson();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            // Only install_ keys are records; every other setting in the file is skipped.
            if (!entry.getKey().startsWith(INSTALL_PREFIX)) {
                continue;
            }
            InstallRecord record = gson.fromJson((String) entry.getValue(), InstallRecord.class);
            try {
                // Backslashes are removed before the stored list is parsed. A record that fails
                // anywhere in this block is skipped, and its stack trace is printed only in debug
                // mode.
                ArrayList<String> patterns = gson.fromJson(record.value.replace("\\", ""),
                        new TypeToken<ArrayList<String>>() {}.getType());
                for (String pattern : patterns) {
                    // Dots are escaped first, so the dot that ? becomes stays a wildcard. *
                    // becomes any run, and the whole name must match. For example, com.game.*
                    // matches com.game.alpha but not com.gamex.
                    if (packageName.matches(pattern.replace(".", "\\.").replace("?", ".").replace("*", ".*"))) {
                        records.add(record);
                        // One match is enough; break keeps the record from being added twice.
                        break;
                    }
                }
            } catch (Exception e) {
                if (AdConstants.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return records;
    }

    /**
     * The style record saved for a placement, or null.
     */
    public StyleRecord query(int subType, String blockId, int type) {
        // For example, subType 2, block b1 and type 5 read the key style_2_b1_5.
        String json = prefs().getString("style_" + subType + "_" + blockId + "_" + type, null);
        if (json == null) {
            return null;
        }
        StyleRecord record = new StyleRecord();
        record.configJson = json;
        return record;
    }

    public static void clearAll() {
        prefs().edit().clear().commit();
    }

    /**
     * A saved server config (content and the time it was saved), and the download file helpers
     * of the service part.
     */
    public static final class Maths {
        public long updateTime;
        public String content;

        public static String getFileName(String url) {
            String path = AdUtils.normalize(url);
            String name = path.substring(path.lastIndexOf('/') + 1);
            return name.length() > 0 ? name : String.valueOf(url.hashCode());
        }

        public static String getCachePath(String url) {
            return DownloadPathUtils.resolvePath(url);
        }

        public static boolean isCached(String url) {
            return new File(getCachePath(url)).exists();
        }

        public static boolean isDownloaded(String url) {
            // A null url counts as not downloaded and is never passed to isCached.
            return url != null && isCached(url);
        }

        public static int toPercent(float progress) {
            // Rounds to the nearest whole number, for example 42.5 to 43.
            return Math.round(progress);
        }

        public static float scale(float progress) {
            return DownloadPathUtils.scaleProgress(progress);
        }
    }

    public static final class InstallRecord {
        public String value;
        public String ratio;
    }

    /**
     * A stored style record of a placement.
     */
    public static final class StyleRecord {
        public String configJson;
    }
}
