package com.zenririo.common;

public class Common {

	/** Density-independent pixels to pixels on ZenriRio's screen. */
	public static int getPx(int dp) {
		return (int) (dp * ZenriRio.mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
