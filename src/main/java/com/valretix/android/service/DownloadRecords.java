/*
 * Keeps one process-wide SQLiteDatabase in a static field, opened by init and closed by release;
 * every read and write goes through db(), which reopens it with the stored application context.
 * Downloads are keyed by md5 and read back as DownloadRecord objects ordered by time. Analytics
 * events are appended, matched by type, serial number and aid, then flagged as posted. The
 * function config lives in a single row with _id 1 and is turned into Settings through
 * FunConfig.apply.
 */
package com.valretix.android.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valretix.android.service.download.DownloadPathUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The service's SQLite store: downloads, analytics events waiting to be posted, the game log,
 * payments and the function config.
 */
public class DownloadRecords {
	private static final String DB_NAME = "valretix_service.db";
	private static final String DOWNLOADS = "downloads";
	private static final String EVENTS = "events";
	/**
	 * Kept after release so db() can reopen the database; null until the first init.
	 */
	private static Context appContext;
	/**
	 * Shared by every caller; null after release until the next init or db() call.
	 */
	public static SQLiteDatabase database;

	public static class DownloadRecord {
		public String md5;
		public String packageName;
		public String url;
		public String name;
		public String path;
		public long time;
		public int downloadType;
		public String extras;
		/** The "aid" of the extras payload. */
		public String adid;
		/** -1 queued, 1 not downloaded, 2 paused, 3 downloading, 4 complete, 5 failed, 6 cancelled. */
		public int status;
		/**
		 * Read from _size, which stays -1 until a size is stored.
		 */
		public long size;
	}

	/**
	 * One row of the events table as built by queryEvents; pid, aid and posted are not copied into
	 * it.
	 */
	public static class EventRecord {
		public int eventType;
		public String payload;
		public long time;
		public String serialNum;
	}

	/** enabled: a download may be paused from its notification; silent: no completion notice. */
	public static class Settings {
		public boolean enabled = true;
		public boolean silent;
	}

	/**
	 * Holds the three stored switches and derives the inherited Settings fields from them through
	 * apply.
	 */
	public static class FunConfig extends Settings {
		public boolean allowVoice = true;
		public boolean allowPause = true;
		public boolean allowQuit = true;

		/**
		 * Must run after the allow flags change: enabled follows allowPause and silent is the
		 * inverse of allowVoice, so allowVoice false gives silent true.
		 */
		void apply() {
			enabled = allowPause;
			silent = !allowVoice;
		}
	}

	/**
	 * Version 1 creates all five tables at once; onUpgrade is empty, so raising the version
	 * changes no table.
	 */
	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// md5 is the primary key, so an insert with CONFLICT_REPLACE overwrites the download
			// with the same md5; _size and _status default to -1.
			db.execSQL("CREATE TABLE downloads (md5 TEXT PRIMARY KEY, package TEXT, url TEXT, name TEXT,"
					+ " path TEXT, type INTEGER, extras TEXT, time INTEGER, _size INTEGER DEFAULT -1,"
					+ " _status INTEGER DEFAULT -1)");
			// posted starts at 0, which getEvents selects; markPosted sets it to 1.
			db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, eventtype INTEGER,"
					+ " pid TEXT, aid TEXT, serial_num TEXT, payload TEXT, time INTEGER,"
					+ " posted INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE gamelog (package_name TEXT PRIMARY KEY, game_name TEXT, appkey TEXT,"
					+ " channel_id TEXT)");
			db.execSQL("CREATE TABLE payments (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT,"
					+ " amount TEXT, time INTEGER)");
			db.execSQL("CREATE TABLE fun_config (_id INTEGER PRIMARY KEY, allow_voice INTEGER,"
					+ " allow_pause INTEGER, allow_quit INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Synchronized and repeatable: the first context given is kept, as its application context
	 * when there is one, and the database is opened only when it is not open.
	 */
	public static synchronized void init(Context context) {
		if (appContext == null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		if (database == null) {
			database = new Helper(appContext).getWritableDatabase();
		}
	}

	public static synchronized void release() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * If release closed the database, reopens it with the stored context; appContext must already
	 * be set by an earlier init, because init(null) dereferences the null context.
	 */
	private static synchronized SQLiteDatabase db() {
		if (database == null) {
			init(appContext);
		}
		return database;
	}

	// ---- downloads

	public static void insert(String md5, String pkg, String url, String name, int downloadType, String extras) {
		// Writes a full row, with path resolved from the url and time set to now; since _size and
		// _status are not put, replacing an existing md5 resets them to -1.
		ContentValues values = new ContentValues();
		values.put("md5", md5);
		values.put("package", pkg);
		values.put("url", url);
		values.put("name", name);
		values.put("path", DownloadPathUtils.resolvePath(url));
		values.put("type", downloadType);
		values.put("extras", extras);
		values.put("time", System.currentTimeMillis());
		db().insertWithOnConflict(DOWNLOADS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Shared by the Update runnables and the setters below; only the row with the matching md5
	 * changes, and an unknown md5 changes nothing.
	 */
	public static void update(String md5, ContentValues values) {
		db().update(DOWNLOADS, values, "md5 = ?", new String[] {md5});
	}

	public static void updateType(int downloadType, String md5) {
		ContentValues values = new ContentValues();
		values.put("type", downloadType);
		update(md5, values);
	}

	public static void updateExtras(String md5, String extras) {
		ContentValues values = new ContentValues();
		values.put("extras", extras);
		update(md5, values);
	}

	/**
	 * A null key returns null without querying; otherwise the first match, or null when there is
	 * none.
	 */
	public static DownloadRecord getByMd5(String md5) {
		if (md5 == null) {
			return null;
		}
		ArrayList<DownloadRecord> list = queryDownloads("md5 = ?", new String[] {md5});
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Several downloads can share a package; queryDownloads orders by time, so the oldest one is
	 * returned.
	 */
	public static DownloadRecord getByPackage(String pkg) {
		if (pkg == null) {
			return null;
		}
		ArrayList<DownloadRecord> list = queryDownloads("package = ?", new String[] {pkg});
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Matches the raw _status value, for example 2 for paused by the codes listed on
	 * DownloadRecord.
	 */
	public static ArrayList<DownloadRecord> getByState(int state) {
		return queryDownloads("_status = ?", new String[] {String.valueOf(state)});
	}

	/** The downloads that are neither complete nor cancelled. */
	public static ArrayList<DownloadRecord> getAll() {
		// Rows still at the default status -1 are included.
		return queryDownloads("_status NOT IN (4, 6)", null);
	}

	/**
	 * Ordered by time ascending; the cursor is closed in finally even when a column lookup throws.
	 */
	private static ArrayList<DownloadRecord> queryDownloads(String where, String[] args) {
		ArrayList<DownloadRecord> list = new ArrayList<DownloadRecord>();
		Cursor c = db().query(DOWNLOADS, null, where, args, null, null, "time");
		try {
			while (c.moveToNext()) {
				DownloadRecord r = new DownloadRecord();
				r.md5 = c.getString(c.getColumnIndexOrThrow("md5"));
				r.packageName = c.getString(c.getColumnIndexOrThrow("package"));
				r.url = c.getString(c.getColumnIndexOrThrow("url"));
				r.name = c.getString(c.getColumnIndexOrThrow("name"));
				r.path = c.getString(c.getColumnIndexOrThrow("path"));
				r.downloadType = c.getInt(c.getColumnIndexOrThrow("type"));
				r.extras = c.getString(c.getColumnIndexOrThrow("extras"));
				r.time = c.getLong(c.getColumnIndexOrThrow("time"));
				r.size = c.getLong(c.getColumnIndexOrThrow("_size"));
				r.status = c.getInt(c.getColumnIndexOrThrow("_status"));
				// Extras that are not valid JSON leave adid null instead of failing the whole
				// query; extras {"aid":"x"} give adid x.
				try {
					r.adid = r.extras != null ? new JSONObject(r.extras).optString("aid", null) : null;
				} catch (Exception e) {
					r.adid = null;
				}
				list.add(r);
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---- analytics events

	public static void save(int eventType, String pid, String aid, String serialNum, String payload) {
		// Each call appends a new row with posted left at 0, so repeated events are all kept.
		ContentValues values = new ContentValues();
		values.put("eventtype", eventType);
		values.put("pid", pid);
		values.put("aid", aid);
		values.put("serial_num", serialNum);
		values.put("payload", payload);
		values.put("time", System.currentTimeMillis());
		db().insert(EVENTS, null, values);
	}

	/**
	 * Builds the clause and its args in step: a null serialNum or aid becomes IS NULL with no
	 * argument, since = ? never matches NULL in SQL. For type 3, serial null and aid "a" the
	 * clause is eventtype = ? AND serial_num IS NULL AND aid = ? with args 3 and a.
	 */
	private static String eventWhere(int eventType, String serialNum, String aid, ArrayList<String> args) {
		args.add(String.valueOf(eventType));
		StringBuilder where = new StringBuilder("eventtype = ?");
		where.append(serialNum == null ? " AND serial_num IS NULL" : " AND serial_num = ?");
		if (serialNum != null) {
			args.add(serialNum);
		}
		where.append(aid == null ? " AND aid IS NULL" : " AND aid = ?");
		if (aid != null) {
			args.add(aid);
		}
		return where.toString();
	}

	/**
	 * Returns the oldest matching event by _id, or null when none match.
	 */
	public static EventRecord findRecord(int eventType, String serialNum, String aid) {
		ArrayList<String> args = new ArrayList<String>();
		String where = eventWhere(eventType, serialNum, aid, args);
		ArrayList<EventRecord> list = queryEvents(where, args.toArray(new String[0]));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Flags every matching row, not only the first one.
	 */
	public static void markPosted(int eventType, String serialNum, String aid) {
		ArrayList<String> args = new ArrayList<String>();
		String where = eventWhere(eventType, serialNum, aid, args);
		ContentValues values = new ContentValues();
		values.put("posted", 1);
		db().update(EVENTS, values, where, args.toArray(new String[0]));
	}

	/** The stored events that were not posted yet. */
	public static ArrayList<EventRecord> getEvents() {
		return queryEvents("posted = 0", null);
	}

	/**
	 * Ordered by _id, which is insertion order.
	 */
	private static ArrayList<EventRecord> queryEvents(String where, String[] args) {
		ArrayList<EventRecord> list = new ArrayList<EventRecord>();
		Cursor c = db().query(EVENTS, null, where, args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				EventRecord r = new EventRecord();
				r.eventType = c.getInt(c.getColumnIndexOrThrow("eventtype"));
				r.payload = c.getString(c.getColumnIndexOrThrow("payload"));
				r.time = c.getLong(c.getColumnIndexOrThrow("time"));
				r.serialNum = c.getString(c.getColumnIndexOrThrow("serial_num"));
				list.add(r);
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---- game log, payments, function config

	public static void updateGameLog(String pkg, String gameName, String appKey, String channelId) {
		ContentValues values = new ContentValues();
		values.put("package_name", pkg);
		values.put("game_name", gameName);
		values.put("appkey", appKey);
		values.put("channel_id", channelId);
		// package_name is the key, so a second call for the same package replaces its row.
		db().insertWithOnConflict("gamelog", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void recordPayment(String pkg, String amount) {
		ContentValues values = new ContentValues();
		values.put("pkg", pkg);
		values.put("amount", amount);
		values.put("time", System.currentTimeMillis());
		// Each payment becomes a new row; the amount is stored as the given text.
		db().insert("payments", null, values);
	}

	public static void setFunConfig(FunConfig config) {
		// apply runs first so the caller's object carries Settings fields that match what is
		// stored.
		config.apply();
		ContentValues values = new ContentValues();
		// The fixed _id 1 keeps a single row, which each call replaces.
		values.put("_id", 1);
		values.put("allow_voice", config.allowVoice ? 1 : 0);
		values.put("allow_pause", config.allowPause ? 1 : 0);
		values.put("allow_quit", config.allowQuit ? 1 : 0);
		db().insertWithOnConflict("fun_config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * With no stored row the flags stay true, giving enabled true and silent false; only the first
	 * row is read.
	 */
	public static Settings getSettings() {
		FunConfig config = new FunConfig();
		Cursor c = db().query("fun_config", null, null, null, null, null, null);
		try {
			if (c.moveToFirst()) {
				config.allowVoice = c.getInt(c.getColumnIndexOrThrow("allow_voice")) != 0;
				config.allowPause = c.getInt(c.getColumnIndexOrThrow("allow_pause")) != 0;
				config.allowQuit = c.getInt(c.getColumnIndexOrThrow("allow_quit")) != 0;
			}
		} finally {
			c.close();
		}
		config.apply();
		return config;
	}
}
