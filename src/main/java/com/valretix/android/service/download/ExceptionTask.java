/*
 * Handles a failed download. It drops the task from the manager's task map, shows the notification
 * for it and, when the record still exists, sends the "ss_cb_exception" callback with a null path.
 */
package com.valretix.android.service.download;

import android.util.Log;

import com.valretix.android.service.DownloadRecords;
import com.valretix.android.service.DownloadRecords.DownloadRecord;
import com.valretix.android.service.ServiceConfig;

final class ExceptionTask implements Runnable{
        private final DownloadTask task;
        /** The manager is used to report download callback. */
        private DownloadManager manager;

        ExceptionTask(DownloadManager manager, final DownloadTask task) {
            this.manager = manager;
            this.task = task;
        }

        public final void run() {
            if(ServiceConfig.debugEnabled) {
                Log.w("DownloadManager", "onDownloadException-->" + task.taskId);
            }

            // Remove it from the tasks queue
            manager.tasks.remove(task.taskId);

            // A failure is shown using the NOTIFY_PAUSED notification state.
            manager.notifyTask(task, DownloadManager.NOTIFY_PAUSED);

            DownloadRecord record = DownloadRecords.getByMd5(task.taskId);
            if(null != record) {
                // 回调
                manager.sendCallback("ss_cb_exception", record.md5, null, record.adid);
            }
        }
    };
