/*
 * Runs an HTTP exchange with an optional streamed body on one background thread and reports
 * progress and the status code to registered listeners. executeAsync runs doInBackground on the
 * executor and then posts onPostExecute to the main looper. For POST and PUT, doInBackground calls
 * IHttpOps.fillRequestBody repeatedly, reporting each returned value as progress until it returns
 * -1 or cancel is set, then reads the response code and calls each listener's onPrePostExecute on
 * the worker thread. cancel sets a flag checked between body chunks and shuts the executor down.
 */
package com.bravelin.rcsservice.connection.http;

import android.os.Handler;
import android.os.Looper;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class HttpRequest {

	private static final String TAG = "[CONN][HTTP]";

    /**
     * A raw, unsynchronized set in which duplicates collapse; it is iterated from both the worker
     * thread and the main thread.
     */
    HashSet mListenerArray;

    HttpURLConnection mHttpAsyncConnection;

    /**
     * volatile so the worker thread sees a cancel made from another thread.
     */
    private volatile boolean isCancelled = false;

    private final int mSlotId;

    private final IHttpOps mHttpOps;

    /**
     * Runs tasks one at a time in order; after cancel shuts it down, further executeAsync calls
     * are rejected with RejectedExecutionException.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Posting through the main looper makes onPostExecute run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public HttpRequest(int slotId, IHttpOps ops) {
        mListenerArray = new HashSet();
        SLogger.dbg(TAG, slotId, "HttpRequest", LoggerTopic.MODULE);
        mSlotId = slotId;
        mHttpOps = ops;
    }

    public void addHttpResponseListener(IHttpResponseListener listener) {
        mListenerArray.add(listener);
    }

    private boolean shouldCreateOutputStream(IHttpOps httpOpsInstance) {
        boolean res = (httpOpsInstance.getMethod() == Method.POST
                || httpOpsInstance.getMethod() == Method.PUT) ? true : false;

        String resInString = res ? "True" : "False";
        SLogger.dbg(TAG, mSlotId, "shouldCreateOutputStream, " + resInString);
        return res;
    }

    public void executeAsync(HttpURLConnection connection) {
        mExecutor.execute(() -> {
            Integer res = doInBackground(connection);
            // The result is posted whenever doInBackground returns, including after a cancel or a
            // caught exception.
            mHandler.post(() -> onPostExecute(res));
        });
    }

    public void cancel() {
        this.isCancelled = true;
        // shutdownNow also interrupts the running worker, and the flag stops the upload after the
        // current fill.
        mExecutor.shutdownNow();
    }

    /**
     * Returns the status code on success and -1 after a cancel or an exception; for example, a
     * server answering 201 yields 201.
     */
    public Integer doInBackground(HttpURLConnection... params) {
        SLogger.dbg(TAG, mSlotId, "doInBackground");
        mHttpAsyncConnection = params[0];

        Integer result = -1;
        int resCode = (int) result;
        OutputStream os = null;

        try {
            if (shouldCreateOutputStream(mHttpOps)) {
                long contentLen = this.mHttpOps.getContentLen();
                SLogger.dbg(TAG, mSlotId, "doInBackground, contentLen: " + contentLen);
                // A length of zero or less leaves the streaming mode unset.
                if (contentLen > 0l) {
                    mHttpAsyncConnection.setFixedLengthStreamingMode(contentLen);
                }
                os = new BufferedOutputStream(mHttpAsyncConnection.getOutputStream());
                long fillRequestRes = 0;

                fillRequestRes = this.mHttpOps.fillRequestBody(os);
                SLogger.dbg(TAG, mSlotId, "doInBackground, fillRequestRes: " + fillRequestRes);
                // Each returned value is reported before the next fill, and cancellation is
                // checked only after that fill, so one more fill can run after cancel.
                while (fillRequestRes != -1) {
                    onProgressUpdate(fillRequestRes);
                    fillRequestRes = this.mHttpOps.fillRequestBody(os);
                    if (isCancelled) {
                        SLogger.dbg(TAG, mSlotId, "doInBackground, Upload Procedure is suspended");
                        try {
                            os.close();

                            // resCode is still -1 here, because no response code has been read
                            // yet.
                            result = resCode;
                        } catch (IOException e) {
                            e.printStackTrace();
                            SLogger.dbg(TAG, mSlotId, "doInBackground, Exception in Task", e);
                            result = resCode;
                        }
                        // This early return skips the onPrePostExecute calls, and the finally
                        // block closes the stream again.
                        return result;
                    }
                }
            }

            resCode = mHttpAsyncConnection.getResponseCode();
            result = resCode;

        } catch (Exception e) {
            // Exceptions are only logged, so result and resCode stay -1 unless getResponseCode
            // already succeeded.
            SLogger.dbg(TAG, mSlotId, "doInBackground, Exception in Async Task", e);
        } finally {
            if (os != null) {

                SLogger.dbg(TAG, mSlotId, "doInBackground, output not null");
                try {
                    os.close();
                } catch (IOException e) {
                    SLogger.dbg(TAG, mSlotId, "doInBackground, Exception in Async Task", e);
                }
            }
        }

        for (Object registered : mListenerArray) {
            IHttpResponseListener listener = (IHttpResponseListener) registered;
            if (listener != null) {
                SLogger.dbg(TAG, mSlotId, "doInBackground, listener not null");
                listener.onPrePostExecute(resCode);
            }
        }

        SLogger.dbg(TAG, mSlotId, "doInBackground, Completed doInBackground");
        return result;
    }

    public void onPostExecute(Integer result) {
        SLogger.dbg(TAG, mSlotId, "onPostExecute, result: " + result, LoggerTopic.MODULE);
        for (Object registered : mListenerArray) {
            IHttpResponseListener listener = (IHttpResponseListener) registered;
            if (listener != null) {
                listener.onPostExecute(result);
            }
        }
    }

    /**
     * Returns false once cancel has shut the executor down.
     */
    public boolean onPostExecute() {
        return !mExecutor.isShutdown();
    }

    /**
     * Runs on the worker thread; values[0] is the value last returned by fillRequestBody.
     */
    private void onProgressUpdate(Long... values) {
        SLogger.dbg(TAG, mSlotId, "In function onProgressUpdate Total Progress:" + values[0]);

        for (Object registered : mListenerArray) {
            IHttpResponseListener listener = (IHttpResponseListener) registered;
            if (listener != null) {
                listener.onProgressUpdate(values[0]);
            }
        }
    }
}
