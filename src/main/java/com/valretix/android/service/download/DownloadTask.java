/*
 * Downloads the file of one stored download record to a ".tmp" file, resuming with an HTTP Range
 * request when part of it is already on disk. The constructor loads the record and measures any
 * partial file; httpClient and listener must be set before run. run streams the body in 4 KB
 * chunks, reports progress whenever the whole percentage rises, and polls the paused and cancelled
 * flags that requestPause and requestCancel set under the object's lock. Each outcome posts a
 * status update to the main-thread Handler, and completion renames the file without ".tmp".
 */
package com.valretix.android.service.download;

import android.content.ContentValues;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valretix.android.service.DownloadRecords;
import com.valretix.android.service.DownloadRecords.DownloadRecord;
import com.valretix.android.service.ServiceConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * The concrete task of download request.
 *
 */
public final class DownloadTask implements Runnable {

    private static final int BUFFER_SIZE = 4096; // 4Kbyte

    /**
     * The paused and cancelled flags are written by other threads and read only inside
     * synchronized(this), so run sees the latest request at each chunk.
     */
    private boolean paused;
    private boolean cancelled;
    private boolean finished;

    // client used to execute the download request
    public HttpClient httpClient;
    public String taskId;
    boolean resumed;
    int state;
    private long totalBytes;
    private long downloadedBytes;
    private int progress;
    /**
     * One Handler, bound to the main looper, is shared by all tasks, so every status update runs
     * on the UI thread in the order it was posted.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    public ProgressListener listener;
    public DownloadRecord info;
    /**
     * Progress marker used when no partial file exists, distinct from the -1 that run sets when
     * the total size is unknown.
     */
    private static int RETRY_UNSET = -2;
    private static int STATE_UNSET = -1;
    private String tempPath;
    public boolean notifyEnabled = false; 
		private static final String TAG = "DownloadTask";
	
    public DownloadTask(String taskIdentifier) {
        this.taskId = taskIdentifier;
        info = DownloadRecords.getByMd5(taskId);
        // A task cannot exist without its DownloadRecord; a missing record fails construction.
        if (null == info) throw new RuntimeException("The local database has no record with id " + taskId);
        // From here on, info.path names the partial file; complete strips the suffix again after a
        // successful rename.
        info.path += ".tmp";
        totalBytes = info.size;

        state = STATE_UNSET;
        File temp = new File(info.path);
        if (temp.isFile() && temp.exists()) {
            downloadedBytes = temp.length();
            if (totalBytes > 0) {
                // Example: 250 of 1000 bytes on disk gives progress 25. When the size is not
                // known, progress stays 0.
                progress = (int) (downloadedBytes * 100 / totalBytes);
            }
        } else {
            // Creating the parent directories here lets run open the output stream without
            // checking for them.
            temp.getParentFile().mkdirs();
            progress = RETRY_UNSET;
        }

        applyKeepAliveSetting();
    }
 
    @SuppressWarnings("deprecation")
	private static void applyKeepAliveSetting() {
        // disable HTTP keep-alive before API level 8
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // This is a system-wide property, so it affects every HTTP connection in the process,
            // not only this task.
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Reloads the progress from the temporary file.
     */
    private void refreshProgress() {

        // Follows the same steps as the constructor to re-measure the partial file and derive
        // progress.
        state = STATE_UNSET;
        File temp = new File(info.path);
        if (temp.isFile() && temp.exists()) {
            downloadedBytes = temp.length();
            if (totalBytes > 0) {
                progress = (int) (downloadedBytes * 100 / totalBytes);
            }
        } else {
            temp.getParentFile().mkdirs();
            progress = RETRY_UNSET;
        }

    }

    @SuppressWarnings("rawtypes")
    public final void run() {

        HttpGet request = null;
        FileOutputStream output = null;
        InputStream input = null;
        try {
            request = new HttpGet(info.url);
            request.setHeader("Connection", "keep-alive");

            if (downloadedBytes > 0) {
                // resume from break point
                request.setHeader("Range", "bytes=" + downloadedBytes + "-");
                // resumed only records that a Range request was sent; the server may still answer
                // with the whole body.
                resumed = true;
            }

            ContentValues values = new ContentValues();
            values.put("_status", 3);
            handler.post(new StartedUpdate(this, values));

 
            if(ServiceConfig.debugEnabled) Log.i(TAG, "task " + taskId + " started in thread " + Thread.currentThread().getName());

            HttpResponse response = httpClient.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // Any status other than 200 or 206 goes to the catch block, which posts the exception
            // status.
            if (200 != status && 206 != status) throw new IOException("status is " + status);
            // a whole body ignores the range: it replaces the part already downloaded
            if (200 == status) downloadedBytes = 0;
            HttpEntity entity = response.getEntity();
            if (null == entity) throw new IOException("entity is null");

            input = entity.getContent();
            if (null == input) throw new IOException("inputstream is null");

            long len = entity.getContentLength();
            if (ServiceConfig.debugEnabled)    Log.i(TAG, "content length is " + len);
            long oldTotal = totalBytes;
            if (downloadedBytes > 0) {
                // continue
                if (totalBytes < 0 && len > 0) {
                    // Example: 400 bytes on disk plus a remaining length of 600 gives totalBytes
                    // 1000. A size already known from the record is kept.
                    totalBytes = len + downloadedBytes;
                }
            } else if (len > 0) {
                // For a fresh download, the server's length replaces the record's size.
                totalBytes = len;
            }
            if (totalBytes < 0) {
                // length unknown,download unsized
                progress = -1;
            } else if (oldTotal < 0) {
                // The new size is posted only when it was unknown at the start and is known now.
                values = new ContentValues();
                values.put("_size", totalBytes);
                handler.post(new SizeUpdate(this, values));
            }

            // After a 200 reply resets downloadedBytes to 0, this stream truncates the partial
            // file instead of appending to it.
            output = new FileOutputStream(info.path, downloadedBytes > 0);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read = input.read(buffer);
            while (-1 != read) {
                boolean tmpPaused = false;
                boolean tmpCancelled = false;
                // The flags are copied under the lock once per chunk, so the rest of the iteration
                // acts on one consistent pair.
                synchronized (this) {
                    tmpPaused = paused;
                    tmpCancelled = cancelled;
                }
                if (tmpPaused) {
                    // paused by manager
                    if (tmpCancelled) {
                        // cancelled by manager
                        cancel();
                    } else {
                        // check whether download completed
                        boolean downloadComplete = -1 == input.read();
                        // The extra single-byte read tests for end of stream, so a pause that
                        // arrives on the last chunk still leads to completion.
                        if (downloadComplete) {
                            output.write(buffer, 0, read);
                            complete();
                        } else {
                            // paused
                            notifyPaused();
                        }
                    }
                    // Every paused outcome leaves the loop; the check after the loop then sees
                    // paused set and posts nothing more.
                    break;
                }
                output.write(buffer, 0, read);
                downloadedBytes += read;
                if (totalBytes > 0) {
                    // Example: 512000 of 1024000 bytes gives 50. The listener is called only when
                    // this integer rises, so at most about 100 times for a known size.
                    int newProgress = (int) (downloadedBytes * 100 / totalBytes);
                    if (newProgress > progress) {
                        progress = newProgress;
                        this.listener.onDownloadProgress(this);
                    }
                }
                // next
                read = input.read(buffer);
            }

            // check whether download completed
            boolean tmpPausedDone = false;
            boolean tmpCancelledDone = false;
            synchronized (this) {
                tmpPausedDone = paused;
                tmpCancelledDone = cancelled;
            }
            // The stream ended without a pause request: the download completes, or is cancelled if
            // cancelled was set without paused.
            if (!tmpPausedDone) {
                // download completed
                if (tmpCancelledDone) {
                    cancel();
                } else {
                    complete();
                }
            }
        } catch (Exception e) {
            // failed exceptionally
            if(ServiceConfig.debugEnabled) e.printStackTrace();
            ContentValues values = new ContentValues();
            values.put("_status", 5);
            // _size is sent only when known, here and in the other status updates.
            if (totalBytes > 0) {
                values.put("_size", totalBytes);
            }
            handler.post(new ExceptionUpdate(this, values));

            if(ServiceConfig.debugEnabled) Log.i(TAG, "task " + taskId + " ran into exception in thread " + Thread.currentThread().getName());
        } finally {
            // clean up
            if (null != output) {
                try {
                    // The output is closed before the request is aborted, so the written bytes are
                    // flushed to the file first.
                    output.close();
                } catch (IOException ignored) {
                }
            }
            if (null != request) {
                // abort this HttpGet to release its connection
                request.abort();
            }
            if (null != input) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
        if(ServiceConfig.debugEnabled) Log.i(TAG, "task " + taskId + " end in thread " + Thread.currentThread().getName());
    }

    private void notifyStarted() {
        ContentValues values = new ContentValues();
        values.put("_status", 3);
        handler.post(new StartedUpdate(this, values));

        if(ServiceConfig.debugEnabled) Log.i(TAG, "task " + taskId + " started in thread " + Thread.currentThread().getName());
    }

    private void complete() {
        ContentValues values = new ContentValues();
        values.put("_status", 4);
        if (totalBytes > 0) {
            values.put("_size", totalBytes);
        }
        File tmpFile = new File(info.path);
        if (tmpFile.exists()) {
            try {
                // If the temp file is missing, the rename is skipped and the completed status is
                // still posted with the .tmp path.
                File newFile = new File(tmpFile.getAbsolutePath().replace(".tmp", ""));
                if (!tmpFile.renameTo(newFile)) {
                    // A failed rename posts the exception status instead of completion and leaves
                    // info.path unchanged.
                    notifyFailed();
                    return;
                }
                info.path = info.path.replace(".tmp", "");
            } catch (Exception ignored) {
            }
        }
        handler.post(new CompletedUpdate(this, values));
        if(ServiceConfig.debugEnabled) Log.i(TAG, "task " + taskId + " completed in thread " + Thread.currentThread().getName());
    }

    private void notifyPaused() {
        ContentValues values = new ContentValues();
        values.put("_status", 2);
        if (totalBytes > 0) {
            values.put("_size", totalBytes);
        }
        handler.post(new PausedUpdate(this, values));

        Log.i(TAG, "task " + taskId + " paused in thread " + Thread.currentThread().getName());
    }

    private void cancel() {
        // cancelled by manager

        File tmpFile = new File(info.path);
        // The result of the delete is only logged; the cancelled status is posted either way.
        boolean deleteSuccess = tmpFile.delete();
        Log.i(TAG, "task canceled, delete file " + tmpFile.getPath() + "success-->" + deleteSuccess);

        ContentValues values = new ContentValues();
        values.put("_status", 6);
        if (totalBytes > 0) {
            values.put("_size", totalBytes);
        }
        handler.post(new CanceledUpdate(this, values));

        if(ServiceConfig.debugEnabled) Log.i(TAG, "task " + taskId + " canceled in thread " + Thread.currentThread().getName());
    }

    private void notifyFailed() {
        ContentValues values = new ContentValues();
        values.put("_status", 5);
        if (totalBytes > 0) {
            values.put("_size", totalBytes);
        }
        handler.post(new ExceptionUpdate(this, values));

        if(ServiceConfig.debugEnabled) Log.i(TAG, "task " + taskId + " ran into exception in thread " + Thread.currentThread().getName());
    }

    /**
     * Only sets the flag. run acts on it at the next chunk boundary and posts the paused status,
     * or completion if the stream has just ended.
     */
    public final void requestPause() {

        synchronized (this) {
            paused = true;
        }

    }
    

    /**
     * Also sets paused, because run checks cancelled only inside the paused branch or after the
     * stream ends.
     */
    final void requestCancel() {

        synchronized (this) {
            paused = true;
            cancelled = true;
        }

    }

    private int getState() {

        return state;

    }

    public final int getProgress() {

        return progress;

    }

    @Override
    protected final void finalize() throws Throwable {

        super.finalize();

    }


}
