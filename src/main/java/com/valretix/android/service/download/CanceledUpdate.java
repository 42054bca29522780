package com.valretix.android.service.download;

import android.content.ContentValues;

import com.valretix.android.service.DownloadRecords;

/**
 * Runs on the main thread: stores the task's new columns, then reports the cancel.
 */
final class CanceledUpdate implements Runnable {
	private final DownloadTask task;
	private final ContentValues values;

	CanceledUpdate(DownloadTask task, ContentValues values) {
		this.task = task;
		this.values = values;
	}

	public final void run() {
		DownloadRecords.update(task.taskId, values);
		task.listener.onDownloadCancel(task);
	}
}
