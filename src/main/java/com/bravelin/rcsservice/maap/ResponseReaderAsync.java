/*
 * Reads a response body on one background thread and hands it to a listener on a Handler's thread,
 * which is the main looper unless one is given. Headers are parsed in the constructor, where ETag
 * and Cache-Control values are kept; the body is read only after executeAsync. The worker thread
 * fills mData, and onPostExecute reads it after the post reaches the handler.
 */
package com.bravelin.rcsservice.maap;

import android.os.Handler;
import android.os.Looper;

import com.bravelin.rcsservice.interfaces.maap.IResponseListener;
import com.bravelin.rcsservice.log.SLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResponseReaderAsync {
    private static final String TAG =
            "[MAAP][ASYN]" + ResponseReaderAsync.class.getSimpleName() + "]";
    private final int mSlotId;
    private final InputStream mInputStream;
    private final IResponseListener mListener;
    private final int mBUFFER_SIZE = 8192;
    private String mData = "";
    private String mEtag;
    private String mCacheControl;
    /**
     * Single use: executeAsync shuts it down right after submitting, so a second executeAsync call
     * is rejected by the executor.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler;

    ResponseReaderAsync(int mSlotId, InputStream in, IResponseListener listener, Map headers,
                        Handler handler) {
        SLogger.dbg(TAG, mSlotId, "ResponseReaderAsync constructor");
        this.mSlotId = mSlotId;
        this.mInputStream = in;
        this.mListener = listener;
        this.mHandler = handler;
        parseInitialHeaders(headers, mInputStream);
    }

    ResponseReaderAsync(int mSlotId, InputStream in, IResponseListener listener, Map headers) {
        this(mSlotId, in, listener, headers, new Handler(Looper.getMainLooper()));
    }

    public void executeAsync() {
        mExecutor.execute(() -> {
            Long result = doInBackground();
            // The listener runs on the handler's thread, only after the whole stream has been
            // read.
            mHandler.post(() -> onPostExecute(result));
        });
        // shutdown lets the submitted task finish but accepts no new ones.
        mExecutor.shutdown();
    }

    private Long doInBackground() {
        SLogger.dbg(TAG, mSlotId, "doInBackground");
        byte[] buffer = new byte[mBUFFER_SIZE];
        // count is never changed, so the listener always receives 1, even after a read error.
        long count = 1;

        int bytesRead;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            while ((bytesRead = mInputStream.read(buffer)) != -1) {
                // Only the bytesRead bytes of this pass are copied, so the log shows fresh data
                // and not leftovers from an earlier, longer read.
                byte[] tempBuffer = Arrays.copyOfRange(buffer, 0, bytesRead);
                SLogger.dbg(TAG, mSlotId, "tempBuffer data: " + new String(tempBuffer));

                out.write(tempBuffer, 0, bytesRead);
            }
        } catch (IOException e) {
            // A read error ends the loop; bytes read before it are kept and still delivered.
            e.printStackTrace();
        }
        // toString decodes the bytes with the platform default charset.
        mData = out.toString();
        SLogger.dbg(TAG, mSlotId, "Data for Response is " + mData);

        return count;
    }

    void parseInitialHeaders(Map headers, InputStream in) {
        SLogger.dbg(TAG, mSlotId, "parseInitialHeaders");

        String key;
        String value;

        // Walks the key and value iterators in step, taking one value per key.
        for (Iterator keyIterator = headers.keySet().iterator(),
             valueIterator = headers.values().iterator(); keyIterator.hasNext(); ) {
            Object keyObject = keyIterator.next();
            // A null key, such as the status line entry, becomes an empty string so the matches
            // below cannot throw.
            key = keyObject != null ? keyObject.toString() : "";
            Object valueObject = valueIterator.next();
            // HttpURLConnection gives each header's values as a list: they are joined, so that
            // the value is kept as the server sent it, without the list's brackets.
            value = valueObject instanceof List ? String.join(",", (List<String>) valueObject)
                    : valueObject != null ? valueObject.toString() : "";

            SLogger.dbg(TAG, mSlotId, "key: " + key + "  value:  " + value);

            // Substring match, whatever the case (ETag, Etag): any key containing "tag" sets
            // mEtag, and the last match wins.
            if (key.toLowerCase(Locale.ROOT).contains("tag")) {
                SLogger.dbg(TAG, mSlotId, " value of Etag is " + value);
                mEtag = value;
            }

            // Same case-insensitive substring match; a key with "cache-control" anywhere in it
            // sets mCacheControl, and the last one wins.
            if (key.toLowerCase(Locale.ROOT).contains("cache-control")) {
                SLogger.dbg(TAG, mSlotId, " value of cache is " + value);
                mCacheControl = value;
            }
        }

        try {
            // available() is only an estimate and is logged, not used.
            SLogger.dbg(TAG, mSlotId, "Total available data: " + in.available());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onPostExecute(Long result) {
        SLogger.dbg(TAG, mSlotId, "onPostExecute, Success case: " + result);
        mListener.onDataReceived(result, mData, mEtag, mCacheControl);
    }
}
