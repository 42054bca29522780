/*
 * Stand-in for the Umeng game analytics SDK (an analytics service, not rebuilt): it takes the calls
 * the game makes, keeps the events in a list and sends nothing.
 */
package com.umeng.analytics.game;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UMGameAgent {

	/** The events recorded, for a test to read. */
	public static final List<String> events = new ArrayList<String>();

	public static void onEvent(Context context, String eventId) {
		events.add(eventId);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
