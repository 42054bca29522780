package com.valretix.android.service.download;

/**
 * Used to deal with the job queued in main thread: refreshes the progress notification.
 */
final class ProgressTask implements Runnable {
	private final DownloadTask task;
	private final DownloadManager manager;

	ProgressTask(DownloadManager manager, final DownloadTask task) {
		this.manager = manager;
		this.task = task;
	}

	public final void run() {
		manager.notifyTask(task, DownloadManager.NOTIFY_PROGRESS);
	}
}
