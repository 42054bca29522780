/*
 * Trims a directory to at most maxFiles entries by deleting the least recently modified ones
 * first.
 */
package com.valretix.lib.util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps at most maxFiles files in a directory, deleting the oldest first.
 */
public class CacheCleaner {
	private final String dir;
	private final int maxFiles;

	public CacheCleaner(String dir, int maxFiles) {
		this.dir = dir;
		this.maxFiles = maxFiles;
	}

	public void clean() {
		File[] files = new File(dir).listFiles();
		// A missing or unreadable directory gives null and is left alone.
		if (files == null || files.length <= maxFiles) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// For example, 12 files with maxFiles 10 delete the two oldest; the result of delete is
		// not checked.
		for (int i = 0; i < files.length - maxFiles; i++) {
			files[i].delete();
		}
	}
}
