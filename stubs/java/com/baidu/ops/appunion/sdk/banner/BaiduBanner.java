// Stand-in for the Baidu app-union ad SDK (com.baidu.ops.appunion.sdk.banner): a banner view that
// holds no ad.
package com.baidu.ops.appunion.sdk.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class BaiduBanner extends FrameLayout {
	public BaiduBanner(Context context) {
		super(context);
	}
}
