/*
 * Cancels a running download when a cancel broadcast arrives. The receiver reads the key from the
 * "md5" extra and looks it up in the manager's live task map. It asks that task to cancel only
 * when a matching task exists and the "cancel_type" extra is present, meaning it is not the -1
 * default.
 */
package com.valretix.android.service.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class DownloadCancelReceiver extends BroadcastReceiver {

	private DownloadManager owner;

	DownloadCancelReceiver(DownloadManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		Log.d("DownloadManager", "DownloadReceiver action:" + action);
		// Every other action is ignored. Both conditions must hold, so a broadcast that lacks
		// either the extras bundle or "cancel_type" does nothing.
		if ("ss_download_cancel".equals(action)) {
			final int cancelType = intent.getIntExtra("cancel_type", -1);
			if (intent.getExtras() != null) {
				final String md5 = intent.getExtras().getString("md5");
				DownloadTask task = md5 != null ? owner.tasks.get(md5) : null;
				if (task != null && cancelType != -1) {
					task.requestCancel();
				}
			}
		}
	}
};
