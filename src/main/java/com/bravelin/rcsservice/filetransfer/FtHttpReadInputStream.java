/*
 * Reads an InputStream into a byte array on one background thread, then hands the bytes to the
 * parent FtHttp's onReadCompleted on the main looper.
 */
package com.bravelin.rcsservice.filetransfer;

import android.os.Handler;
import android.os.Looper;

import com.bravelin.rcsservice.log.SLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class FtHttpReadInputStream {
    int mSlotId;
    static final String TAG = "[FT##]";
    private final ExecutorService mExecutor;
    private final Handler mHandler;
    private final FtHttp mParent;

    public FtHttpReadInputStream(int slotId, FtHttp parent) {
        mExecutor = Executors.newSingleThreadExecutor();
        mHandler = new Handler(Looper.getMainLooper());
        mSlotId = slotId;
        mParent = parent;
    }

    public void executeAsync(InputStream in) {
        mExecutor.execute(() -> {
            byte[] result = doInBackground(in);
            // Posting to the main looper makes onPostExecute, and with it the parent callback, run
            // on the main thread instead of the worker.
            mHandler.post(() -> onPostExecute(result));
        });
        // The executor is shut down right after the task is queued, so each instance reads exactly
        // one stream; the queued task still runs to completion.
        mExecutor.shutdown();
    }

    /**
     * Reads one byte at a time until -1. On an IOException the bytes read so far are still
     * returned, an empty stream gives an empty array, and the stream is closed in every case.
     */
    protected byte[] doInBackground(InputStream... params) {
        SLogger.dbg(TAG, mSlotId, "doInBackground");
        InputStream in = params[0];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            int readByte = in.read();
            while (readByte != -1) {
                buffer.write(readByte);
                readByte = in.read();
            }
        } catch (IOException e) {
            SLogger.dbg(TAG, mSlotId, "IOException on ReadInputStream: " + e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                SLogger.dbg(TAG, mSlotId, "IOException on close: " + e);
            }
        }
        return buffer.toByteArray();
    }

    protected void onPostExecute(byte[] result) {
        mParent.onReadCompleted(result);
    }
}
