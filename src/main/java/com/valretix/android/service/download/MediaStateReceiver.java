/*
 * Closes the shared DownloadRecords database when media is ejected, and initialises it again when
 * media is mounted.
 */
package com.valretix.android.service.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valretix.android.service.DownloadRecords;

/**
 * Used to handle media state.
 *
 */
final class MediaStateReceiver extends BroadcastReceiver {
    private DownloadManager manager;

    MediaStateReceiver(DownloadManager manager) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
            if (DownloadRecords.database != null) {
                DownloadRecords.database.close();
                // Nulling the reference after closing it makes repeated eject broadcasts skip the
                // close.
                DownloadRecords.database = null;
            }
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            DownloadRecords.init(context);
        }
    }
}
