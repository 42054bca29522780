// Stand-in for the Youmi ad SDK (net.youmi.android): a plain ad-service stand-in, only the
// members the game calls.
package net.youmi.android;

import android.content.Context;

public class AdManager {
	private static AdManager instance;
	public static synchronized AdManager getInstance(Context context) {
		if (instance == null)
			instance = new AdManager();
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
	}
}
