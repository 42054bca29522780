// Stand-in for the Youmi ad SDK (net.youmi.android.banner): a banner view that holds no ad and
// tells its listener so.
package net.youmi.android.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context, AdSize size) {
		super(context);
	}

	public void setAdListener(final AdViewListener listener) {
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onFailedToReceivedAd(AdView.this);
			}
		});
	}
}
