package com.valretix.android.service.download;

import android.widget.Toast;

/**
 * Used to deal with the job queued in main thread.
 *
 */
final class ToastTask implements Runnable {
    private final String message;
    /** The manager supplies the context for the toast. */
    private DownloadManager manager;

    ToastTask(DownloadManager manager, String message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(manager.context, message, Toast.LENGTH_LONG).show();
    }
}
