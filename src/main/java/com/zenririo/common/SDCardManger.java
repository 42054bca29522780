package com.zenririo.common;

import android.os.Environment;

import java.io.File;

public class SDCardManger {

	/** The folder downloads go to, made when missing. */
	public static String getSDDirectory() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
