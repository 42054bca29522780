package com.valretix.lib.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id: ANDROID_ID, or the installation id where the device has none.
 */
public class UdidUtils {
	public static String getUdid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null && id.length() > 0 ? id : DisplayUtils.getUuid(context);
	}
}
