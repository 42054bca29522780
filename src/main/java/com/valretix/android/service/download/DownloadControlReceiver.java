/*
 * Handles the pause and continue actions sent from download notifications. The download key
 * travels in the intent URI's fragment, as built by the manager's pending intents. Pause works
 * only while the download settings are present and enabled. Continue restarts the task when a
 * network is up; otherwise it shows a toast and re-posts the paused notification, so the user can
 * tap it again.
 */
package com.valretix.android.service.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valretix.android.service.DownloadRecords;
import com.valretix.android.service.ServicePlugin;
import com.valretix.lib.util.DisplayUtils;

final class DownloadControlReceiver extends BroadcastReceiver {

	private DownloadManager owner;

	DownloadControlReceiver(DownloadManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("ss_download_pause_action".equals(action)) {
			DownloadRecords.Settings settings = owner.config;
			if(settings != null && settings.enabled){
				final Uri uri = intent.getData();
				final String md5 = uri.getFragment();
				// `"".endsWith(md5)` is true only for an empty md5, so this test passes for any
				// non-empty key.
				if (md5 != null && !"".endsWith(md5)) {
					owner.pauseTask(md5);
				}
			}
		} else if ("ss_download_continue_action".equals(action)) {
			final Uri uri = intent.getData();
			final String md5 = uri.getFragment();
			if (md5 != null && !"".endsWith(md5)) {
				// Without a network the task is not started. The paused notice is shown again
				// because the one-shot pending intent that was just tapped cannot be reused.
				if (DisplayUtils.isNetworkAvailable(owner.context)) {
					owner.startTask(md5);
				} else {
					owner.postMessage(ServicePlugin.getInstance().getString("download_check_network"));
					owner.showContinueNotice(DownloadManager.NOTIFY_PAUSED, md5);
				}
			}
		}
	}

};
