/*
 * Copies an input stream into a file on a single background thread, reporting the running byte
 * total to a listener and then posting the final total to a handler. The first call to
 * executeAsync queues doInBackground on the executor, and its result goes to onPostExecute on the
 * handler's thread. Progress callbacks run on the worker thread, not through the handler. cancel
 * sets a volatile flag that the copy loop checks after each chunk.
 */
package com.bravelin.rcsservice.filetransfer;

import android.os.Handler;
import android.os.Looper;

import com.bravelin.rcsservice.interfaces.filetransfer.IDownLoadListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class FileDownloaderAsync {
    private static final String TAG = "[FT##]";

    private static final int BUFFER_SIZE = 8192;
    /**
     * count cycles from 0 up to 122 and then resets, so 123 reads bring it back to 0.
     */
    private static final int UPDATE_COUNT = 122;

    private final int mSlotId;

    private final long mContentRangeStart;

    private final InputStream mInputStream;

    private final File mFile;

    /**
     * Must be set through addDownLoadRspListener before executeAsync, because progress and result
     * calls use it without a null check.
     */
    IDownLoadListener mDownLoadListener;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private final Handler mHandler;

    /**
     * Volatile so a cancel() made on another thread is seen by the worker's loop.
     */
    private volatile boolean isCancelled = false;

    public FileDownloaderAsync(int slotId, InputStream inputStream, long contentRangeStart,
            File file, Handler handler) {
        SLogger.dbg(TAG, slotId, "Constructor");

        mSlotId = slotId;
        mContentRangeStart = contentRangeStart;
        mInputStream = inputStream;
        mFile = file;
        mHandler = handler;
    }

    public void executeAsync() {
        mExecutor.execute(() -> {
            Long result = doInBackground();
            // The result is posted even after a cancel or an open failure, so the listener always
            // gets a final total.
            mHandler.post(() -> onPostExecute(result));
        });
    }

    private Long doInBackground() {
        SLogger.dbg(TAG, mSlotId, "doInBackground, mContentRangeStart: " + mContentRangeStart,
                LoggerTopic.MODULE);

        // Totals include the resume offset: resuming at 1000 and then reading 8192 bytes reports
        // 9192.
        long totalSize = mContentRangeStart;
        long count = 0;

        FileOutputStream outputStream;

        boolean isRangeRequest = false;

        // A positive offset opens the file in append mode so new bytes follow the part already
        // saved; otherwise the file is truncated.
        if (mContentRangeStart > 0) {
            isRangeRequest = true;
        }

        try {
            outputStream = new FileOutputStream(mFile.getPath(), isRangeRequest);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            SLogger.dbg(TAG, mSlotId, "Cannot perform download Exception: " + e.toString(),
                    LoggerTopic.MODULE);
            try {
                mInputStream.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
            // On open failure the input is closed and the offset is returned unchanged.
            return totalSize;
        }

        try {
            byte[] buffer = new byte[BUFFER_SIZE];

            int bytesRead;

            while ((bytesRead = mInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                totalSize += bytesRead;

                count += 1;
                if (count > UPDATE_COUNT) {
                    count = 0;
                }

                onProgressUpdate(Long.valueOf(totalSize));

                // The flag is checked only after a chunk is written, so up to one more buffer
                // lands in the file after cancel().
                if (isCancelled) {
                    SLogger.dbg(TAG, mSlotId, "Download is suspended", LoggerTopic.MODULE);
                    // shutdownNow does not stop this running task; the break ends the loop.
                    mExecutor.shutdownNow();
                    break;
                }
            }

            if (count != 0) {
                onProgressUpdate(Long.valueOf(totalSize));
            }

            SLogger.dbg(TAG, mSlotId, "File Size totalSize: " + totalSize, LoggerTopic.MODULE);
        } catch (IOException e) {
            SLogger.dbg(TAG, mSlotId, "IOException: ", e);
        } finally {
            SLogger.dbg(TAG, mSlotId, "executing finally", LoggerTopic.MODULE);
            // If closing the output throws, the input stream is left unclosed.
            try {
                outputStream.close();
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return totalSize;
    }

    FileDownloaderAsync(int slotId, InputStream inputStream, long contentRangeStart, File file) {
        // Defaults the result handler to the main thread.
        this(slotId, inputStream, contentRangeStart, file, new Handler(Looper.getMainLooper()));
    }

    public void cancel() {
        SLogger.dbg(TAG, mSlotId, "onCancelled", LoggerTopic.MODULE);
        isCancelled = true;
    }

    private void onProgressUpdate(Long... values) {
        SLogger.dbg(TAG, mSlotId, "onProgressUpdate", LoggerTopic.MODULE);
        mDownLoadListener.onProgressUpdate(values[0]);
    }

    private void onPostExecute(Long result) {
        SLogger.dbg(TAG, mSlotId, "onPostExecute, result: " + result, LoggerTopic.MODULE);
        mDownLoadListener.onPostExecute(result);
        // Releases the executor's thread once the result has been delivered.
        mExecutor.shutdown();
    }

    public void addDownLoadRspListener(IDownLoadListener listener) {
        SLogger.dbg(TAG, mSlotId, "addDownLoadRspListener");
        mDownLoadListener = listener;
    }
}
