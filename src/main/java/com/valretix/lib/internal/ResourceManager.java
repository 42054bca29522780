package com.valretix.lib.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Strings and pictures of the SDK read from the assets. load() registers files of an asset
 * directory (under an optional qualifier sub-directory); init() reads the registered
 * "&lt;string name=..&gt;" xml files. A picture is found by its registered file name, else by that
 * name in a registered directory. What the assets lack is taken from the app's resources of the
 * same name (a picture's name without its ".png" or ".9.png").
 */
public class ResourceManager {
	private final Context context;
	private final ArrayList<String> xmlFiles = new ArrayList<String>();
	private final LinkedHashSet<String> dirs = new LinkedHashSet<String>();
	private final HashMap<String, String> drawableFiles = new HashMap<String, String>();
	private final HashMap<String, String> strings = new HashMap<String, String>();
	private final HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();

	public ResourceManager(Context context) {
		this.context = context;
	}

	public void load(String dir, String[] files) {
		load(dir, null, files);
	}

	public synchronized void load(String dir, String qualifier, String[] files) {
		StringBuilder base = new StringBuilder();
		if (dir != null && dir.length() > 0) {
			base.append(dir).append('/');
		}
		if (qualifier != null && qualifier.length() > 0) {
			base.append(qualifier).append('/');
		}
		dirs.add(base.toString());
		for (String file : files) {
			if (file.endsWith(".xml")) {
				xmlFiles.add(base + file);
			} else {
				drawableFiles.put(file, base + file);
			}
		}
	}

	public synchronized void init() {
		for (String path : xmlFiles) {
			try (InputStream in = context.getAssets().open(path)) {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
					if (e == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
						String name = parser.getAttributeValue(null, "name");
						strings.put(name, parser.nextText());
					}
				}
			} catch (IOException | XmlPullParserException e) {
				// a missing file has no strings
			}
		}
	}

	public synchronized String loadString(String name) {
		String value = strings.get(name);
		if (value == null) {
			int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
			value = id != 0 ? context.getString(id) : null;
		}
		return value;
	}

	@SuppressWarnings("deprecation")
	public synchronized Drawable loadDrawable(String name) {
		Drawable cached = drawables.get(name);
		if (cached != null) {
			return cached.getConstantState().newDrawable();
		}
		String path = drawableFiles.get(name);
		InputStream in = open(path);
		for (String dir : dirs) {
			if (in == null) {
				in = open(dir + name);
			}
		}
		if (in == null) {
			String resName = name.replaceAll("(\\.9)?\\.png$", "");
			int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
			return id != 0 ? context.getResources().getDrawable(id) : null;
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return null;
			}
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			drawables.put(name, drawable);
			return drawable.getConstantState().newDrawable();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// already read
			}
		}
	}

	private InputStream open(String path) {
		try {
			return path != null ? context.getAssets().open(path) : null;
		} catch (IOException e) {
			return null;
		}
	}
}
