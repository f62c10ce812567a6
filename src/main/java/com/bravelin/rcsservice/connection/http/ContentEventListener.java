/*
 * Receives progress values as a long, returns an int, and receives a completion signal.
 */
package com.bravelin.rcsservice.connection.http;

public interface ContentEventListener {
    int onProgress(long progress);
    void onCompleted();
}
