package com.brinovel.libtinman.Util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Utils {

	/** The studio's web server, with no slash at the end. */
	public static String host = "http://www.sample-studio.example";

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** The "screen" query value: 1 in landscape, 0 in portrait. */
	public static String getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "1" : "0";
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
