package com.valretix.android.service.download;

import android.util.Log;

import com.valretix.android.service.DownloadRecords;
import com.valretix.android.service.DownloadRecords.DownloadRecord;
import com.valretix.android.service.ServiceConfig;
import com.valretix.android.service.analysis.AdAnalysis;

/**
 * Used to deal with the job queued in main thread.
 *
 */
final class PauseTask implements Runnable {
    private final DownloadTask task;

    /** The manager is used to report download callback. */
    private DownloadManager manager;

    PauseTask(DownloadManager manager, final DownloadTask task) {
        this.manager = manager;
        this.task = task;
    }

    public final void run() {
        // Remove it from the tasks queue
        manager.tasks.remove(task.taskId);

        if(ServiceConfig.debugEnabled) {
            Log.d("DownloadManager", "onDownloadPause-->" + task.taskId);
        }

        DownloadRecord record = DownloadRecords.getByMd5(task.taskId);
        if(null != record) {
            // ##统计##################################
            AdAnalysis.getInstance(null).reportEvent(7, record.extras);
            // 回调
            manager.sendCallback("ss_cb_pause", record.md5, null, record.adid);
        }
    }
}
