package com.bravelin.rcsservice.connection.http;

/**
 * Defines the callback listeners for an asynchronous HTTP request.
 *
 */
public interface IHttpResponseListener {
    /**
     * Update Http File Uploading Progress.
     */
    void onProgressUpdate(Long totalProgress);

    /**
     * Handle HTTP request completion.
     *
     * @param result HTTP response code, if response code is negative value
     * (e.g. -1), should consider the HTTP request failed or cancelled.
     */
    void onPostExecute(int result);
    /**
     * Handle before HTTP request completion.
     *
     * @param result HTTP response code, if response code is negative value
     * (e.g. -1), should consider the HTTP request failed.
     */
    void onPrePostExecute(int result);

    /**
     * Called when an HTTP request is cancelled.
     *
     * @param cancelReason Reason for the cancellation.
     */
    void onCancel(int cancelReason);
}
