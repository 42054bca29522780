// Stand-in for the Baidu app-union ad SDK (com.baidu.ops.appunion.sdk): a plain ad-service
// stand-in, only the members the game calls.
package com.baidu.ops.appunion.sdk;

import android.content.Context;

public class AppUnionSDK {
	private static AppUnionSDK instance;

	public static synchronized AppUnionSDK getInstance(Context context) {
		if (instance == null)
			instance = new AppUnionSDK();
		return instance;
	}

	public void initSdk() {
	}
}
