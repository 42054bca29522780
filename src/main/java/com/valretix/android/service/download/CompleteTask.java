/*
 * Runs the completion step for a finished download. It removes the task from the manager's task
 * map and, if its record still exists, reports an analytics event and checks that the file at
 * task.info.path is a ready APK. A valid file triggers the completed callback, a completion
 * notification (or its removal in silent mode), an optional install screen and a notice to
 * noticeManager. An invalid file is deleted and reported through the exception callback.
 */
package com.valretix.android.service.download;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.valretix.android.service.DownloadRecords;
import com.valretix.android.service.DownloadRecords.DownloadRecord;
import com.valretix.android.service.ServiceConfig;
import com.valretix.android.service.analysis.AdAnalysis;
import com.valretix.lib.util.DisplayUtils;

import java.io.File;

/**
 * Used to deal with the job queued in main thread.
 *
 */
final class CompleteTask implements Runnable {
    private final DownloadTask task;

    /** The manager is used to report download callback. */
    private DownloadManager manager;

    CompleteTask(DownloadManager manager, final DownloadTask task) {
        this.manager = manager;
        this.task = task;
    }

    public final void run() {

        if(ServiceConfig.debugEnabled) {
            Log.e("DownloadManager", "onDownloadComplete-->" + task.taskId);
        }

        // Remove it from the tasks queue
        manager.tasks.remove(task.taskId);

        // With no record, nothing happens beyond the removal and the log line, not even a
        // callback.
        DownloadRecord record = DownloadRecords.getByMd5(task.taskId);
        if (record != null) {
            // ##统计##################################
            AdAnalysis.getInstance(null).reportEvent(8, record.extras);

            // 校验文件是否有效并且清理通知和文件
            if(DisplayUtils.isApkReady(manager.context, task.info.path)) {
                // 回调
                manager.sendCallback("ss_cb_completed", record.md5, record.path, record.adid);
            	
                if (!DownloadRecords.getSettings().silent) {
                    // 下载完成
                    manager.notifyTask(task, DownloadManager.NOTIFY_COMPLETE);
                } else {
                    // Silent mode removes the download's notification, using the same id,
                    // taskId.hashCode(), as the invalid-file branch below.
                    manager.notificationManager.cancel(task.taskId.hashCode());
                }
                // 下载完成后立即安装
                if (task.notifyEnabled) {
                    // Uses info.path, which DownloadTask has already stripped of its .tmp suffix
                    // when the rename succeeded.
                    Uri fileUri = Uri.fromFile(new File(task.info.path));
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                    // context that is not an Activity.
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install.setDataAndType(fileUri, "application/vnd.android.package-archive");
                    manager.context.startActivity(install);
                }
                // 通知apk下载完成
                if (null != manager.noticeManager) {
                    manager.noticeManager.notifyDownloaded(task.taskId, task.info.packageName, task.info.path);
                }
            } else {
                // 文件无效，删除掉
                manager.notificationManager.cancel(task.taskId.hashCode());
                new File(task.info.path).delete();
                manager.sendCallback("ss_cb_exception", record.md5, null, record.adid);

                Log.e("DownloadManager", task.info.path + " had been deleted when downloading and the system actually do not throw IOException!");
            }
        }
    }
}
