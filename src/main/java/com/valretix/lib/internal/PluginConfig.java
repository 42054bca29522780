/*
 * Caches the parsed Properties of each asset file by name in one shared instance. load() reads and
 * parses a file the first time and stores the result, even when empty, so later calls skip the
 * read. getString() loads on demand, whereas getValue() searches only files loaded earlier and
 * returns the first match in the map's unspecified order.
 */
package com.valretix.lib.internal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Properties;

/**
 * Settings files in the assets: "key=value" lines, read once per file.
 */
public class PluginConfig {
	private static PluginConfig instance;
	private final Context context;
	private final HashMap<String, Properties> files = new HashMap<String, Properties>();

	private PluginConfig(Context context) {
		// Keeps the application context when there is one, so the long-lived instance does not
		// hold an activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PluginConfig getInstance(Context context) {
		if (instance == null) {
			instance = new PluginConfig(context);
		}
		return instance;
	}

	public synchronized void load(String file) {
		if (files.containsKey(file)) {
			return;
		}
		Properties props = new Properties();
		String text = readFile(file);
		if (text != null) {
			try {
				props.load(new StringReader(text));
			} catch (IOException e) {
				// an unreadable file has no keys
			}
		}
		// A missing or unparseable file is stored as empty Properties and is not read again.
		files.put(file, props);
	}

	public synchronized String getString(String file, String key) {
		load(file);
		return files.get(file).getProperty(key);
	}

	public synchronized String getValue(String key) {
		for (Properties props : files.values()) {
			String value = props.getProperty(key);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/** The whole text of an asset file, or null when it is missing. */
	public String readFile(String path) {
		try (InputStream in = context.getAssets().open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
