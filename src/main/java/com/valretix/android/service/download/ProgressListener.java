/*
 * Callbacks for a download task's states; the Update runnables store the row first, then call
 * start, pause, exception, complete or cancel.
 */
package com.valretix.android.service.download;

/**
 * Receives the state changes of a DownloadTask.
 */
interface ProgressListener {
	void onDownloadStart(DownloadTask task);

	void onDownloadPause(DownloadTask task);

	void onDownloadException(DownloadTask task);

	void onDownloadComplete(DownloadTask task);

	void onDownloadCancel(DownloadTask task);

	void onDownloadProgress(DownloadTask task);
}
