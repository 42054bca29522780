/*
 * Runs on the main looper after a download thread reports a start. It reports an analytics event
 * with the record's extras, 6 for a resumed task and 5 for a fresh one, and then broadcasts the
 * "ss_cb_start" callback. When the task's key has no record, it does nothing.
 */
package com.valretix.android.service.download;

import com.valretix.android.service.DownloadRecords;
import com.valretix.android.service.analysis.AdAnalysis;

final class StartCallbackTask implements Runnable {
	private DownloadManager owner;
	
	
	/**
	 * The task whose taskId is the key used to find its record.
	 */
	private final DownloadTask task;

	StartCallbackTask(DownloadManager owner, final DownloadTask task) {
		super();
		this.owner = owner;
		this.task = task;
	}

	@Override
	public final void run() {
		DownloadRecords.DownloadRecord item = DownloadRecords
				.getByMd5(task.taskId);
		if (item != null) {
			final String extras = item.extras;
			if (task.resumed) {
				AdAnalysis.getInstance(null).reportEvent(6, extras);
			} else {
				AdAnalysis.getInstance(null).reportEvent(5, extras);
			}
			owner.sendCallback("ss_cb_start", item.md5, null,item.adid);
		}
	}

}
