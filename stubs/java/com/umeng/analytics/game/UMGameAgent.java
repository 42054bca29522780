/*
 * Stand-in for the Umeng game analytics SDK (an analytics service, not rebuilt): it takes the calls
 * the game makes and sends nothing.
 */
package com.umeng.analytics.game;

import android.content.Context;

public class UMGameAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
