package com.brinovel.libtinman.Util;

import com.zenririo.common.AlertAdActivity;

/**
 * The pop-up ad that TinApplication.startAd opens: the version 1 ad page for this package.
 */
public class TinPopAdActivity extends AlertAdActivity {

	@Override
	protected String adUrl() {
		return Utils.host + "/Rest/AdApiV1/showad?package_id=" + Utils.getPackageName(this)
				+ "&platform=android&screen=" + Utils.getOrientation(this);
	}
}
